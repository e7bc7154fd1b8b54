// Stand-in for the map SDK's native-backed Style: keeps layers (bottom to top), sources and images as plain state.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.mapboxsdk.style.layers.CannotAddLayerException;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.CannotAddSourceException;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    private final String uri;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private boolean fullyLoaded;

    Style(String uri) {
        this.uri = uri;
    }

    void setFullyLoaded() {
        fullyLoaded = true;
    }

    public String getUri() {
        return uri;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public List<Source> getSources() {
        return new ArrayList<>(sources.values());
    }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            throw new CannotAddSourceException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) {
        return (T) sources.get(id);
    }

    /** False when there is no such source or a layer still uses it. */
    public boolean removeSource(String id) {
        for (Layer layer : layers) {
            if (id.equals(layer.getSourceId())) return false;
        }
        return sources.remove(id) != null;
    }

    public void addLayer(Layer layer) {
        addLayerAt(layer, layers.size());
    }

    /** A missing below-layer puts the layer on top. */
    public void addLayerBelow(Layer layer, String below) {
        int index = indexOf(below);
        addLayerAt(layer, index < 0 ? layers.size() : index);
    }

    public void addLayerAbove(Layer layer, String above) {
        int index = indexOf(above);
        addLayerAt(layer, index < 0 ? layers.size() : index + 1);
    }

    public void addLayerAt(Layer layer, int index) {
        if (indexOf(layer.getId()) >= 0) {
            throw new CannotAddLayerException("Layer " + layer.getId() + " already exists");
        }
        layers.add(Math.max(0, Math.min(index, layers.size())), layer);
    }

    public Layer getLayer(String id) {
        int index = indexOf(id);
        return index < 0 ? null : layers.get(index);
    }

    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String id) {
        return (T) getLayer(id);
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public boolean removeLayer(String id) {
        int index = indexOf(id);
        if (index < 0) return false;
        layers.remove(index);
        return true;
    }

    public boolean removeLayer(Layer layer) {
        return removeLayer(layer.getId());
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    public void addImages(HashMap<String, Bitmap> images) {
        this.images.putAll(images);
    }

    public void addImagesAsync(HashMap<String, Bitmap> images) {
        // The images are added at once on the calling thread, while the SDK adds them in the
        // background.
        addImages(images);
    }

    public Bitmap getImage(String id) {
        return images.get(id);
    }

    public void removeImage(String name) {
        images.remove(name);
    }

    private int indexOf(String id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
