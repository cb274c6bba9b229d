package com.evrovan.valdatra.core.util.file;

import com.evrovan.valdatra.core.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFolderUtil
{
    // 解压zip到指定目录
    public static boolean zipToFolder(String zipFileString, String outPathString)
    {
        PlainFileReader pfr = new PlainFileReader();
        byte[] contents = pfr.readBytes(zipFileString);
        InputStream is = new ByteArrayInputStream(contents);
        return zipToFolder(is, outPathString);
    }

    public static boolean zipToFolder(InputStream is, String destPath)
    {
        FileUtil.createDirs(destPath);
        boolean result = false;

        int BUFFER = 4096;
        ZipInputStream zis = null;
        try
        {
            zis = new ZipInputStream(new BufferedInputStream(is));
            int count;

            int sum = 0;
            // The trailing separator keeps a sibling folder such as "/data/out2" from passing the
            // prefix check for "/data/out".
            String destRoot = new File(destPath).getCanonicalPath() + File.separator;
            // 遍历每一个压缩条目
            while (true)
            {
                ZipEntry ze = zis.getNextEntry();
                if (ze != null)
                {
                    // Counted before the containment check, so skipped entries still count toward
                    // a true result.
                    ++ sum;
                    byte[] buf = new byte[BUFFER];

                    // 获得压缩的文件名
                    String entryName = ze.getName();
                    // 字符串相加，在要解压的路径后面加上压缩文件名称
                    String strEntry = Path.appendedString(destPath, entryName);

                    // 跳过解压到目标目录之外的条目
                    if (!new File(strEntry).getCanonicalPath().startsWith(destRoot))
                    {
                        // Moving to the next entry discards this entry's unread data.
                        continue;
                    }

                    FileOutputStream fos = new FileOutputStream(new File(strEntry));
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                    // 读取并写出
                    while ((count = zis.read(buf, 0, BUFFER)) != -1)
                    {
                        dest.write(buf, 0, count);
                    }
                    // 关闭流
                    dest.flush();
                    dest.close();
                }
                else
                {
                    break;
                }
            }
            // An archive with no entries returns false, and so does any exception thrown while
            // reading.
            if (sum > 0)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes both streams whether or not extraction succeeded.
            StreamUtil.close(zis);
            StreamUtil.close(is);
        }
        return result;
    }
}
