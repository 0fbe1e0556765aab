/*
 * Supplies the five Texts values from the first element, index 0, of five ServerUrls arrays, one
 * array per getter; AltTexts reads index 1 of the same arrays.
 */
package app.strings;

import app.browser.ServerUrls;

public class DefaultTexts implements Texts {

    @Override
    public String getAllFoldersLabel() {
        return ServerUrls.updateUrls[0];
    }

    @Override
    public String getDefaultFolderName() {
        return ServerUrls.privacyUrls[0];
    }

    @Override
    public String getNewFolderLabel() {
        return ServerUrls.termsUrls[0];
    }

    @Override
    public String getRootFolderName() {
        return ServerUrls.syncUrls[0];
    }

    @Override
    public String getBookmarksLabel() {
        return ServerUrls.userUrls[0];
    }
}
