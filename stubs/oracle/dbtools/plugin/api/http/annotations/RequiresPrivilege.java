// Stand-in for the REST host's plug-in API (the maker's, not fetched): only what ORAchkServlet uses.
// The privilege the host's sign-in demands; the example host does not check it.
package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiresPrivilege {
	String value();
}
