package app.design.editor.model.image;

/** A plain colour background; 0 stands for the theme's own colour. The name is only a label. */
public class ColorImageItem extends ImageItem {
    public final int color;
    public final String name;

    public ColorImageItem(int color, String name) {
        this.color = color;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorImageItem && ((ColorImageItem) o).color == color;
    }

    @Override
    public int hashCode() {
        return color;
    }
}
