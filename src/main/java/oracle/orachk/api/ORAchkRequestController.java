/*
 * Extracts the ORAchk action from the request path and passes it, together with the request and
 * response, to ORAchkRequestHandler.
 */
package oracle.orachk.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ORAchkRequestController {

        public static void processURI(HttpServletRequest request, HttpServletResponse response){
                String req_uri = request.getRequestURI();
                String action = null;
                String prefix = "tfactl/orachk/";
                if(req_uri != null) {
                        // The text after "tfactl/orachk/" becomes the action, so
                        // "/x/tfactl/orachk/status" gives "status"; with no prefix or nothing
                        // after it, action stays null.
                        String[] tokens = req_uri.split(prefix);
                        if(tokens.length > 1) {
                                action = tokens[1].trim();
                        }
                }
                ORAchkRequestHandler.processRequest(action, request, response);
        }

}
