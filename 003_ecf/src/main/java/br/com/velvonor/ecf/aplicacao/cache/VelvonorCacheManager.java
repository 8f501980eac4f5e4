/*
 * Ehcache CacheManager marked Serializable, with default and URL-configured constructors that
 * EHCacheWrapper chooses between.
 */
package br.com.velvonor.ecf.aplicacao.cache;

import java.io.Serializable;
import java.net.URL;

import net.sf.ehcache.CacheManager;

public class VelvonorCacheManager extends CacheManager implements Serializable {

  private static final long serialVersionUID = -399963958179084000L;

  public VelvonorCacheManager() {
    super();
  }

  public VelvonorCacheManager(URL file) {
    super(file);
  }

}
