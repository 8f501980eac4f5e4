package br.com.velvonor.ecf.aplicacao.cache;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.eclipse.persistence.internal.sessions.AbstractRecord;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.QueryRedirector;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

public class AggressiveCacheQueryRedirector implements QueryRedirector {

  private static final long serialVersionUID = 3103119541914412272L;
  
  @Override
  public Object invokeQuery(DatabaseQuery query, Record arguments, Session session) {
    // Turns off redirection so that query.execute runs the query itself rather than calling back
    // into this redirector.
    query.setDoNotRedirect(true);

    // Only read-all queries are cached. All other queries run directly every time.
    if(query.isReadAllQuery()){
      // Extract the cache for that Entity and See if it exists
      EHCacheWrapper cacheWrapper = EHCacheWrapper.getInstance();
      Cache cache = cacheWrapper.findOrCreateCache(query.getDescriptor());

      // Next we check if the Query has been run before by checking our cache.
      // The key is built from the query name and the arguments used to execute the query.
      CacheKey key = new CacheKey(query.getName(), arguments.values().toArray());

      Element element;

      // If there is an element cached, return it.
      if ((element = cache.get(key)) != null) {
        return element.getObjectValue();
      }

      // Since we are here then, we will execute the query
      Object object = query.execute((AbstractSession) session, (AbstractRecord) arguments);

      // Insert it into the cache for next time.
      if (object != null)
        cache.put(new Element(key, object));

      return object;
    }else{
      return query.execute((AbstractSession)session, (AbstractRecord)arguments);
    }
  }
}
