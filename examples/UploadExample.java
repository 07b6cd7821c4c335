import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.log4j.Logger;

import com.quadalix.uploadmanager.FxFileUpload;

/**
 * Example host: embedded Tomcat on the port of the first argument, with one servlet at /upload
 * that saves the files of a multipart/form-data POST into the folder of the second argument
 * (ending in a separator). ?overwrite=true replaces existing files.
 */
public class UploadExample {

    public static void main(String[] args) throws Exception {
        String folder = args[1];
        Tomcat tomcat = new Tomcat();
        tomcat.setPort(Integer.parseInt(args[0]));
        tomcat.getConnector();
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "upload", new HttpServlet() {
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                FxFileUpload upload = new FxFileUpload(Logger.getLogger(UploadExample.class));
                int code = upload.addUpload(request, folder, "true".equals(request.getParameter("overwrite")));
                response.getWriter().println(code + " " + upload.getFileNames() + " " + upload.getFileSize());
            }
        });
        context.addServletMappingDecoded("/upload", "upload");
        tomcat.start();
        tomcat.getServer().await();
    }
}
