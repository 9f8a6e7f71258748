/*
 * Part of the icon font stand-ins (Ionicons, Entypo) for the iconics library, whose typeface
 * packages no registry serves: the ITypeface over one font file in src/main/assets/fonts and the
 * icons of an enum. Not the library's code.
 */
package iconfont;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class IconFont<E extends Enum<E> & IIcon> implements ITypeface {
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private final Class<E> icons;
    private final String ttfFile;
    private final String prefix;
    private final String fontName;
    private final String version;
    private final String author;
    private final String url;
    private final String license;

    protected IconFont(Class<E> icons, String ttfFile, String prefix, String fontName, String version,
                       String author, String url, String license) {
        this.icons = icons;
        this.ttfFile = ttfFile;
        this.prefix = prefix;
        this.fontName = fontName;
        this.version = version;
        this.author = author;
        this.url = url;
        this.license = license;
    }

    @Override
    public IIcon getIcon(String key) {
        return Enum.valueOf(icons, key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        HashMap<String, Character> map = new HashMap<>();
        for (E icon : icons.getEnumConstants()) {
            map.put(icon.name(), icon.getCharacter());
        }
        return map;
    }

    @Override
    public String getMappingPrefix() {
        return prefix;
    }

    @Override
    public String getFontName() {
        return fontName;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public int getIconCount() {
        return icons.getEnumConstants().length;
    }

    @Override
    public Collection<String> getIcons() {
        return getCharacters().keySet();
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getDescription() {
        return fontName + " icon font";
    }

    @Override
    public String getLicense() {
        return license;
    }

    /**
     * An empty string in this stub, whereas the iconics library's own typeface classes return a
     * link to the font's license.
     */
    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        synchronized (TYPEFACES) {
            Typeface typeface = TYPEFACES.get(ttfFile);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), ttfFile);
                TYPEFACES.put(ttfFile, typeface);
            }
            return typeface;
        }
    }
}
