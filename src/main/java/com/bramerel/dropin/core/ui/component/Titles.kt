/*
 * Builds header rows for the top of a screen. TitleBox lays out an optional back arrow, an
 * optional remote image, a title and subtitle column and an optional close button. It passes the
 * open flag and distance to OpenAndDistanceRow, which draws only the parts that are non-null.
 * Title is a simpler header whose back arrow is always present and whose image sits at the right
 * end. All three read colors and text styles from DropInTheme.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.palette.BusinessState
import com.bramerel.dropin.core.ui.palette.createCommonBusinessState
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

/**
 * A null callback or value removes its element instead of leaving an empty slot. topMargin and
 * bottomMargin only change the Row's outer padding; they default to 0 dp and 20 dp.
 */
@Composable
fun TitleBox(
    title: String,
    subTitle: String? = null,
    icon: String? = null,
    isOpen: Boolean? = null,
    distance: Int? = null,
    topMargin: Dp = 0.dp,
    bottomMargin: Dp = 20.dp,
    onLeftArrowPress: (() -> Unit)? = null,
    onClosePress: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = mainHorizontalPadding, top = topMargin, end = mainHorizontalPadding, bottom = bottomMargin),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The arrow and its 10 dp gap are added together, so without a callback the image or title
        // starts flush at the padding edge.
        if (onLeftArrowPress != null) {
            LeftArrowButton(onPress = onLeftArrowPress)
            Spacer(modifier = Modifier.width(10.dp))
        }
        // AnimatedVisibility uses its default transitions, so the image animates in or out when
        // icon switches between null and non-null. Its end padding of mainHorizontalPadding
        // separates it from the title.
        AnimatedVisibility(visible = icon != null) {
            AsyncImage(
                model = icon,
                contentDescription = "",
                modifier = Modifier
                    .padding(start = 0.dp, top = 0.dp, end = mainHorizontalPadding, bottom = 0.dp)
                    .size(45.dp)
                    .clip(DropInTheme.shapes.imageShape))
        }
        // weight(1f) gives the column only the width left after the arrow, image and close button.
        // The one-line title and subtitle then ellipsize instead of pushing the close button off
        // screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = DropInTheme.colors.titleTextColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = DropInTheme.textStyles.title3(DropInTextStyles.Weight.Bold)
            )
            Spacer(modifier = Modifier.height(6.dp))
            // A null subTitle still produces an empty Text and the spacer after it, so the column
            // keeps the same height whether or not a subtitle is given.
            Text(
                text = subTitle ?: "",
                color = DropInTheme.colors.subTitleTextColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular)
            )
            Spacer(modifier = Modifier.height(6.dp))
            // If both isOpen and distance are null, this row draws nothing, but the 6 dp spacer
            // above it remains.
            OpenAndDistanceRow(isOpen = isOpen, distance = distance)
        }
        if (onClosePress != null) {
            CancelButton(onCancel = onClosePress)
        }
    }

}

/**
 * businessState defaults to createCommonBusinessState() whenever no state is passed. It supplies
 * the labels and colors for the open and closed cases.
 */
@Composable
fun OpenAndDistanceRow(
    isOpen: Boolean?,
    distance: Int?,
    businessState: BusinessState = createCommonBusinessState()
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isOpen != null) {
            // For example, isOpen = true shows openName in openColor and false shows closeName in
            // closeColor. A null value skips this whole block, including the 8 dp gap.
            val openText = if (isOpen) businessState.openName else businessState.closeName
            val openColor = if (isOpen) businessState.openColor else businessState.closeColor
            Text(text = openText, color = openColor, lineHeight = 23.sp, style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Bold))
            Spacer(modifier = Modifier.width(8.dp))
        }
        if (distance != null) {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.icon_right_direction),
                contentDescription = "",
                tint = DropInTheme.colors.commonTextColor
            )
            // The distance is shown as a raw integer with an "m" suffix, so 350 renders as "350m"
            // with no rounding or change of unit.
            Text(text = "${distance}m", color = DropInTheme.colors.commonTextColor, style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular))
        }
    }
}



@Composable
fun Title(
    title: String,
    needEllipsis: Boolean = true,
    icon: String? = null,
    onBackPress: () -> Unit
) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = mainHorizontalPadding, vertical = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            LeftArrowButton(onPress = onBackPress)
            Spacer(modifier = Modifier.width(10.dp))
            // needEllipsis = false sets maxLines to Int.MAX_VALUE, so a long title wraps onto as
            // many lines as it needs. weight(1f) measures the title after the image, leaving the
            // image its width.
            Text(modifier = Modifier
                .weight(1f), text = title, color = DropInTheme.colors.titleTextColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (needEllipsis) 1 else Int.MAX_VALUE, style = DropInTheme.textStyles.title3(DropInTextStyles.Weight.Bold))
            // expandVertically and shrinkVertically make the image grow or collapse in height when
            // icon switches between null and a model.
            AnimatedVisibility(
                visible = icon != null,
                enter = expandVertically(),
                exit = shrinkVertically()
            ) {
                AsyncImage(
                    model = icon,
                    contentDescription = "",
                    modifier = Modifier
                        .size(45.dp)
                        .clip(DropInTheme.shapes.imageShape)
                )
            }

        }
}
