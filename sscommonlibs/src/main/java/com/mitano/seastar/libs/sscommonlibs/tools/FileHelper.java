/*
 * Copies one file to another path with Files.copy, overwriting an existing target. File attributes
 * are not requested.
 */
package com.mitano.seastar.libs.sscommonlibs.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具
 */
public class FileHelper {

    /**
     * 复制文件, 覆盖已有的目标文件
     */
    public static void copyFile(File src, File dest) throws IOException {
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
