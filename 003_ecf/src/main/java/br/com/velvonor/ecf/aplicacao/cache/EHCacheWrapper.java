/*
 * Holds one process-wide Ehcache manager and hands out one cache per entity class, which
 * AggressiveCacheQueryRedirector uses to store read-all query results. The constructor reads the
 * plugin bundle's ehcache.xml when Bootstrap is running, or Ehcache's default configuration
 * otherwise. findOrCreateCache names caches by the entity's simple class name and builds missing
 * ones from its @AggressiveCache settings. clearCaches empties and drops them all, so they are
 * rebuilt on the next use.
 */
package br.com.velvonor.ecf.aplicacao.cache;

import br.com.velvonor.ecf.Bootstrap;

import java.io.Serializable;
import java.net.URL;

import net.sf.ehcache.Cache;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.config.SizeOfPolicyConfiguration;

import org.apache.log4j.Logger;
import org.eclipse.persistence.descriptors.ClassDescriptor;

public class EHCacheWrapper implements Serializable{
 
  private static final long serialVersionUID = 1192220156840440264L;
  private static Logger log = Logger.getLogger(EHCacheWrapper.class);

  private static EHCacheWrapper ehCacheWrapper;
  private VelvonorCacheManager singletonManager;

  /**
   * The wrapper is created on the first call; later calls return the same wrapper and therefore
   * the same manager.
   */
  public static EHCacheWrapper getInstance(){
    if(ehCacheWrapper == null){
      ehCacheWrapper = new EHCacheWrapper();
    }
    
    return ehCacheWrapper;
  }

  private EHCacheWrapper() {
    if(Bootstrap.getDefault() != null){
      URL file = Bootstrap.getDefault().getBundle().getEntry("resources/ehcache.xml");
      singletonManager = new VelvonorCacheManager(file);
    }else{
      singletonManager = new VelvonorCacheManager();
    }
    
    // Raise the maximum object graph depth used when sizing cached objects
    SizeOfPolicyConfiguration sizeOfPolicyConfiguration= new SizeOfPolicyConfiguration();
    sizeOfPolicyConfiguration.setMaxDepth(12000000);

    singletonManager.getConfiguration().addSizeOfPolicy(sizeOfPolicyConfiguration);
  }

  /**
   * Returns the cache for the descriptor's entity, creating it when it doesn't exist yet
   * 
   * @param descriptor
   * @return
   */
  public Cache findOrCreateCache(ClassDescriptor descriptor) {

    // Entities with the same simple name in different packages map to the same cache.
    String cacheName = descriptor.getJavaClass().getSimpleName();
    
    Cache cache = singletonManager.cacheExists(cacheName) ? singletonManager.getCache(cacheName) : null ; 
    if(cache == null){
      log.info("Criando cache para "+cacheName);
      cache = createCache(descriptor);
      singletonManager.addCache(cache);
    }else{
      log.debug("Cache "+cache.getName()+" encontrado");
    }
    
    return cache;
  }

  /**
   * Empties every cache, clears the manager, then removes all caches from it, so findOrCreateCache
   * builds fresh ones from the annotations on the next query.
   */
  public void clearCaches() {
    
    String[] cacheNames = singletonManager.getCacheNames();
    for (String name : cacheNames) {
      log.debug("Removendo cache "+name);
      singletonManager.getCache(name).removeAll();
    }
    
    log.debug("Limpando o singletonManger");
    singletonManager.clearAll();
    log.info("Removendo tudos os caches");
    singletonManager.removalAll();
  }

  private static Cache createCache(ClassDescriptor descriptor) {
    Class<?> javaClass = descriptor.getJavaClass();
    
    // Lookup the @AggressiveCache and instantiate
    AggressiveCache annotation = AggressiveCache.class.cast(javaClass.getAnnotation(AggressiveCache.class));

    CacheConfiguration config = new CacheConfiguration();

    PersistenceConfiguration pc = new PersistenceConfiguration();
    // Store the oveflow item somewhere.
    if(annotation.overflowToDisk())
      pc.strategy(PersistenceConfiguration.Strategy.LOCALTEMPSWAP);
      
    // Expiry and eternal come from the annotation, while the heap and disk limits are fixed for
    // all caches.
    config.setMaxElementsOnDisk(5000);
    config.setTimeToLiveSeconds(annotation.expiryInSeconds());
    config.setEternal(annotation.eternal());

    config.setMaxBytesLocalHeap("20m");
    
    // Name the Cache. We use the class name
    config.setName(javaClass.getSimpleName());

    // Off-heap overflow is turned off.
    config.setOverflowToOffHeap(false);
    
    return new Cache(config);
  }
}
