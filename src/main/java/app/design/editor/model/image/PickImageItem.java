package app.design.editor.model.image;

/** The entry that picks an image from the device for the background. */
public class PickImageItem extends ImageItem {

    @Override
    public boolean equals(Object o) {
        return o instanceof PickImageItem;
    }

    @Override
    public int hashCode() {
        return 1;
    }
}
