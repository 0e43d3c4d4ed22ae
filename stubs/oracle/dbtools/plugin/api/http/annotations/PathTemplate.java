// Stand-in for the REST host's plug-in API (the maker's, not fetched): only what ORAchkServlet uses.
// One path (a trailing * takes the rest) and its HTTP methods.
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface PathTemplate {
	String value();

	String[] methods() default {};
}
