package br.com.garvelor.storage;

import com.orm.SugarConfig;

import dalvik.system.DexFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TreeSet;

/**
 * Stands in for the device's dex under Robolectric, which has none: Sugar ORM lists the app's
 * classes through DexFile.entries() to find its record classes. This lists the classes of Sugar's
 * DOMAIN_PACKAGE_NAME found in the class-path directories, each once.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        String pacote = SugarConfig.getDomainPackageName(RuntimeEnvironment.getApplication());
        TreeSet<String> classes = new TreeSet<>();
        Enumeration<URL> pastas = getClass().getClassLoader().getResources(pacote.replace('.', '/'));
        while (pastas.hasMoreElements()) {
            URL pasta = pastas.nextElement();
            String[] arquivos = "file".equals(pasta.getProtocol()) ? new File(pasta.toURI()).list() : null;
            for (String arquivo : arquivos == null ? new String[0] : arquivos) {
                if (arquivo.endsWith(".class")) {
                    classes.add(pacote + "." + arquivo.substring(0, arquivo.length() - 6));
                }
            }
        }
        return Collections.enumeration(classes);
    }
}
