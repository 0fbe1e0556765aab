/*
 * Holds a task's icon for the adapter cache: styleRes names the drawable to tint while icon is
 * null, and icon holds a loaded preview.
 */
package app.download3;

import android.graphics.drawable.Drawable;

public class ItemIcon {
	public final int styleRes;
	public Drawable icon;
	
	public ItemIcon() {
		this.styleRes = 0;
	}
	
	public ItemIcon(int res) {
		this.styleRes = res;
	}
	
	public ItemIcon(int res, Drawable icon) {
		this.styleRes = res;
		this.icon = icon;
	}
}
