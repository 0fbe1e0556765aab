/*
 * Version 5 step: rescales stored design values from the 0..127 range to 0..100, writing back only
 * designs whose flags differ from a fixed value, then switches DefaultFlags bits 1 and 4 on.
 */
package app.settings.upgrade;

import app.design.info.FavoritesDesignInfo;
import app.design.info.LogoDesignInfo;
import app.design.info.LogoStrokeDesignInfo;
import app.settings.store.DefaultFlags;
import app.settings.store.SettingsAccessor;

public class ColorUpgrade implements Upgrade {
    public final SettingsAccessor settings;

    public ColorUpgrade(SettingsAccessor settingsAccessor) {
        this.settings = settingsAccessor;
    }

    // Converts stored 0..127 values into percentages
    @Override
    public void run() {
        int flag127 = 127;
        LogoDesignInfo logoDesignInfo = this.settings.getLogoDesign();
        // A logo whose flags equal the constant CustomizationUpgrade builds it from is left alone;
        // otherwise radius 127 becomes 100 and 64 becomes 50, since the cast drops the fraction of
        // 50.39.
        if (logoDesignInfo.flags != 193766400) {
            logoDesignInfo.setRadius((int) ((((float) logoDesignInfo.getRadius()) / ((float) flag127)) * 100.0f)) ;
            this.settings.setLogoDesign(logoDesignInfo);
        }

        LogoStrokeDesignInfo logoStrokeDesignInfo = this.settings.getLogoStrokeDesign();
        if (logoStrokeDesignInfo.flags != 2490468) {
            // The stroke radius is read from the low seven bits of flags (0..127), not from
            // getRadius.
            logoStrokeDesignInfo.setRadius((int) ((((float) (logoStrokeDesignInfo.flags & flag127)) / ((float) flag127)) * 100.0f));
            logoStrokeDesignInfo.setOpacity((int) ((((float) logoStrokeDesignInfo.getOpacity()) / ((float) flag127)) * 100.0f));
            logoStrokeDesignInfo.setStrokeOpacity((int) ((((float) logoStrokeDesignInfo.getStrokeOpacity()) / ((float) flag127)) * 100.0f));
            this.settings.setLogoStrokeDesign(logoStrokeDesignInfo);
        }

        FavoritesDesignInfo favoritesDesignInfo = this.settings.getFavoritesDesign();
        if (favoritesDesignInfo.flags != 1638446) {
            favoritesDesignInfo.setRadius((int) ((((float) favoritesDesignInfo.getRadius()) / ((float) flag127)) * 100.0f));
            this.settings.setFavoritesDesign(favoritesDesignInfo);
        }
        // Only the in-memory singleton changes; this step stores no flags.
        DefaultFlags defaultFlags = DefaultFlags.getInstance();
        defaultFlags.setFlag(1,true);
        defaultFlags.setFlag(4, true);
    }


    @Override
    public int getVersion() {
        return 5;
    }
}
