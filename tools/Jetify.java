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
    public static void main(String[] args) {
        if (args.length == 0 || args.length % 2 != 0) throw new IllegalArgumentException("usage: Jetify IN OUT [IN OUT ...]");
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures, dataBindingVersion
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, true, null);
        Set<FileMapping> maps = new LinkedHashSet<>();
        for (int i = 0; i < args.length; i += 2) maps.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        TransformationResult result = processor.transform2(maps, true, false);
        System.out.println("Jetify: " + maps.size() + " archive(s) -> " + result.getNumberOfLibsModified() + " modified");
    }
}
