import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TransformationResult;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/** Rewrites support-library AARs/JARs to AndroidX with jetifier-processor (it has no CLI main on Maven Central).
 *  Usage: java -cp 'target/jetifier/*' Jetify.java IN1 OUT1 [IN2 OUT2 ...] */
public class Jetify {
    public static void main(String[] a) {
        if (a.length == 0 || a.length % 2 != 0) throw new IllegalArgumentException("usage: Jetify IN OUT [IN OUT ...]");
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures, dataBindingVersion
        Processor p = Processor.Companion.createProcessor3(config, false, false, true, false, true, null);
        Set<FileMapping> maps = new LinkedHashSet<>();
        for (int i = 0; i < a.length; i += 2) maps.add(new FileMapping(new File(a[i]), new File(a[i + 1])));
        TransformationResult r = p.transform2(maps, true, false);
        System.out.println("Jetify: " + maps.size() + " archive(s) -> " + r.getNumberOfLibsModified() + " modified");
    }
}
