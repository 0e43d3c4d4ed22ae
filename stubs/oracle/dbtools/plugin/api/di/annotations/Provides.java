// Stand-in for the REST host's plug-in API (the maker's, not fetched): only what ORAchkServlet uses.
// Marks a class that the host's dependency injection provides.
package oracle.dbtools.plugin.api.di.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Provides {
}
