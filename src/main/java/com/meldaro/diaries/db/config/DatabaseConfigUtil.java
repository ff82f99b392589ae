/*
 * Provides a command-line entry that adds a build output folder to the system class loader, then
 * writes an OrmLite config file for the classes DatabaseHelper lists.
 */
package com.meldaro.diaries.db.config;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.meldaro.diaries.db.DatabaseHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    public static void main(String[] args) throws Exception {
        // The relative path is resolved against the working directory, so the tool must start two
        // levels below the directory that holds build.
        URL buildFolderURL = new File("../../build/tmp/kotlin-classes/housekeepingDebug").toURL();
        // The cast holds only when the system class loader is a URLClassLoader; otherwise it
        // throws ClassCastException.
        URLClassLoader classLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        // addURL is protected, so it is reached through reflection with access forced on.
        Method method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
        method.setAccessible(true);
        method.invoke(classLoader, buildFolderURL);

        Class<?>[] classes = DatabaseHelper.Companion.getClasses().toArray(new Class[0]);
        writeConfigFile("ormlite_config.txt", classes);
    }
}
