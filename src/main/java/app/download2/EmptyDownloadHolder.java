/*
 * Declares a class with no fields or methods.
 */
package app.download2;

public class EmptyDownloadHolder {
}
