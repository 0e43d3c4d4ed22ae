// Stand-in for the REST host's plug-in API (the maker's, not fetched): only what ORAchkServlet uses.
// The paths that the host hands to the annotated servlet.
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Dispatches {
	PathTemplate[] value();
}
