/*
 * Reads and writes whole text files in the app's private internal file storage, addressed by file
 * name.
 */
package cn.valmetec.deepmonitor.Helpers;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PrivateFileStore {
    private Context context;
    public PrivateFileStore(Context ctx){
        this.context=ctx;
    }

    /**
     * Copies the file into memory in 1024-byte chunks and decodes it with the platform default
     * charset; a missing file or any read error returns null, while an empty file returns an empty
     * string.
     */
    public String readFile(String filename){
        String str = null;
        try {
            FileInputStream inputStream = context.openFileInput(filename);
            ByteArrayOutputStream fileData = new ByteArrayOutputStream();
            byte []buffer = new byte[1024];
            int len = 0;
            //将输入流写入到输出流中，输出流最后转换为字符串
            while((len= inputStream.read(buffer))!=-1){
                fileData.write(buffer,0,len);
            }
            fileData.close();
            inputStream.close();
            str =  fileData.toString();
        }catch (FileNotFoundException e)
        {
            return null;
        }catch(IOException e){
            return null;
        }
        return str;
    }

    public boolean writeFile(String data,String filename){
        boolean flag = false;
        // MODE_PRIVATE replaces any existing file of that name; try-with-resources closes the
        // stream.
        try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            fos.write(data.getBytes());
            // Set only after the write returns, so false means an exception was printed.
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }
}
