package app.design.editor.model.image;

/** An entry of the background grid; equal entries stand for the same background. */
public abstract class ImageItem {
}
