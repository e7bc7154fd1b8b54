/*
 * Two small tappable controls for page headers: a back arrow and a cancel label. Each is clipped
 * to the theme's button shape before it is made clickable, so the press ripple keeps that shape.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

/**
 * A 28 dp left arrow that calls onPress when tapped, exposed with the Button role.
 */
@Composable
fun LeftArrowButton(onPress: () -> Unit) {
    Image(
        painter = painterResource(R.drawable.icon_left_arrow),
        contentDescription = null,
        modifier = Modifier
            .size(28.dp)
            .clip(DropInTheme.shapes.buttonShape)
            .clickable(role = Role.Button, onClick = onPress)
    )
}

/**
 * Icon and "cancel" text form a single tap target; a tap anywhere on the row calls onCancel.
 */
@Composable
fun CancelButton(onCancel: () -> Unit) {
    Row(
        modifier = Modifier
            .clip(DropInTheme.shapes.buttonShape)
            .clickable(role = Role.Button, onClick = onCancel),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 20 dp icon is centred on the text line by the Row's vertical alignment.
        Image(painter = painterResource(R.drawable.icon_cancel), contentDescription = null, modifier = Modifier.size(20.dp))
        // A 4 dp gap between the icon and the text.
        Spacer(modifier = Modifier.width(4.dp))
        // The label comes from string resources, so it follows the locale set for the UI.
        Text(
            text = stringResource(R.string.cancel),
            color = DropInTheme.colors.commonTextColor,
            style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Bold)
        )
    }
}
