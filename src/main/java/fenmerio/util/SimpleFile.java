/*
 * Reads and writes a text file named by a directory and a file name, swallowing I/O errors: read
 * returns an empty string and write returns false.
 */
package fenmerio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

public class SimpleFile {

    File dir;
    File file;

    public SimpleFile(String path, String name) {
        dir = new File(path);
        file = new File(path + "/" + name);
    }

    public boolean exists() {
        return dir.exists() && file.exists();
    }

    /**
     * Lines are appended without separators, so a file with lines ab and cd reads as abcd; with
     * _onlyFirstLine set, only the first line is returned.
     */
    public String read(boolean _onlyFirstLine) {
        BufferedReader br;
        String response = "";
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            br = new BufferedReader(new FileReader(file));

            if (!_onlyFirstLine){

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }else if ((line = br.readLine()) != null) {
                sb.append(line);
            }

             br.close();
            response = sb.toString();
        } catch (IOException e) {
        }
        return response;
    }

    public boolean write(boolean overwrite, String _content) {

        FileOutputStream fos;
        PrintStream ps;
        boolean ok = false;

        try {

            // overwrite is passed as FileOutputStream's append argument: true appends to existing
            // content, and false replaces it.
            fos = new FileOutputStream(file, overwrite);
            ps = new PrintStream(fos);
            ps.print(_content);
            ps.close();
            fos.close();
            ok = true;

        } catch (IOException e) {
        }

        return ok;
    }
}
