/*
 * Lazily builds one EclipseLink EntityManagerFactory for the "gtech" persistence unit on
 * PostgreSQL, using connection settings from PropertiesHelper, and hands out entity managers from
 * it in four ways: one per Thread kept in a map, one per thread in a ThreadLocal, fresh isolated
 * ones, and a single EMForQueries holder. Every new manager gets the logged-in user's id written
 * to the 'app.user_session' setting. reload tears down the factory and all mapped managers and
 * rebuilds them, and generateDDLScript uses a separate throwaway factory to write a schema script
 * to disk.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.entityManager;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.GtechEclipseLogger;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.DBConnector;
import br.com.velvonor.ecf.aplicacao.utils.SingleValue;

import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.log4j.Logger;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.jpa.PersistenceProvider;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.swt.widgets.Display;
import org.postgresql.Driver;

public class PersistenceManager
{

    /**
     * log4j logger for plain info and error messages; the GtechEclipseLogger below is used for
     * factory creation and manager open or close events.
     */
    private Logger log = Logger.getLogger( PersistenceManager.class );
    private GtechEclipseLogger logger = new GtechEclipseLogger( Bootstrap.getDefault() );

    private static PersistenceManager instance;
    /**
     * Backs the no-argument getEntityManager and is separate from the entityManagers map, so
     * closeEntityManagers never touches these entries.
     */
    private static final ThreadLocal<EntityManager> ENTITY_MANAGER_CACHE = new ThreadLocal<>();

    private EntityManagerFactory entityManagerFactory;
    /**
     * Keyed by Thread; every read or write happens inside synchronized methods or a synchronized
     * block.
     */
    private final Map<Thread, EntityManager> entityManagers = Maps.newHashMap();
    /**
     * Holds at most one EMForQueries, created and started on first use and emptied by reload.
     */
    private SingleValue<EMForQueries> queryEntityManagerValue = SingleValue.create();
    /**
     * The mapped manager of the SWT display thread, cleared together with the map in
     * closeEntityManagers.
     */
    private EntityManager uiEntityManager;
    /**
     * Overwritten by each getIsolatedEntityManager call, so it belongs to the most recently
     * created isolated manager.
     */
    private UnitOfWork uow;

    private PersistenceManager()
    {
    }

    public static PersistenceManager getInstance()
    {
        if( instance == null )
        {
            instance = new PersistenceManager();
        }
        return instance;
    }

    /**
     * Idempotent: after the first success every call returns at once, and reload sets the field
     * back to null to force a rebuild.
     */
    private synchronized void initializeEntityManagerFactory()
    {
        if( entityManagerFactory != null )
        {
            return;
        }
        Map<String, Object> props = getDefaultProperties();
        // As evaluated, the condition is (update-needed AND db.output is "true") OR db.output is
        // the text "null"; either way the schema is created or extended in the database during
        // deployment.
        if( VersaoHelper.isRodarAtualizacaoBanco( isVersionBancoAnterior() ) && "true".equalsIgnoreCase( PropertiesHelper.getProperty( "db.output" ) ) || "null".equalsIgnoreCase( PropertiesHelper.getProperty( "db.output" ) ) )
        {
            log.info( "Gerando tabelas..." );
            props.put( "eclipselink.ddl-generation", "create-or-extend-tables" );
            props.put( "eclipselink.ddl-generation.output-mode", "database" );
        }
        logger.logInfo( "Criando EntityManagerFactory." );
        entityManagerFactory = new PersistenceProvider().createEntityManagerFactory( "gtech", props );
    }

    /**
     * Returns a new mutable map on each call, so callers can add DDL keys without affecting the
     * main factory's settings.
     */
    private static Map<String, Object> getDefaultProperties()
    {
        Map<String, Object> properties = Maps.newHashMap();
        properties.put( "eclipselink.target-database", "PostgreSQL" );
        properties.put( "javax.persistence.jdbc.driver", Driver.class.getCanonicalName() );
        
        // Connection URL, user and password come from the db.url, db.usuario and db.senha keys.
        properties.put( "javax.persistence.jdbc.url", PropertiesHelper.getProperty( "db.url" ) );
        properties.put( "javax.persistence.jdbc.user", PropertiesHelper.getProperty( "db.usuario" ) );
        properties.put( "javax.persistence.jdbc.password", PropertiesHelper.getProperty( "db.senha" ) );
        
        // Sent as a JDBC connection property, so the version string shows up as the application
        // name on the server side.
        properties.put( "eclipselink.jdbc.property." + "ApplicationName", String.format( "VelvoNor - Gourmet(v%s)", VersaoHelper.getVersao() ) );
        properties.put( "min", "1" );
        properties.put( "max", "10" );
        properties.put( "eclipselink.jdbc.cache-statements", "true" );
        properties.put( "eclipselink.jdbc.batch-writing", "JDBC" );
        properties.put( "eclipselink.classloader", Bootstrap.class.getClassLoader() );
        // Clears the persistence context after each commit.
        properties.put( "eclipselink.persistence-context.close-on-commit", "true" );
        properties.put( "eclipselink.ddl-generation.index-foreign-keys", "true" );
        properties.put( "eclipselink.logging.level", "FINE" );
        properties.put( "eclipselink.logging.timestamp", "true" );
        properties.put( "eclipselink.logging.session", "true" );
        properties.put( "eclipselink.logging.thread", "true" );
        properties.put( "eclipselink.logging.exceptions", "true" );
        return properties;
    }

    /**
     * Returns the same manager for a thread on every call; the user session setting and the
     * UI-thread check run only when the manager is first created.
     */
    public synchronized EntityManager getEntityManager( Thread thread )
    {
        EntityManager entityManager = entityManagers.get( thread );
        if( entityManager == null )
        {
            log.info( String.format( "Criando EntityManager para o Thread [%s]", thread.getName() ) );
            initializeEntityManagerFactory();

            // Assignment inside the put stores and keeps the new manager in one step.
            entityManagers.put( thread, entityManager = entityManagerFactory.createEntityManager() );
            
            if ( UsuarioHelper.getUsuarioLogado() != null )
            {
                // Runs set_config with is_local false, so the user id stays set for the whole
                // database session, not just one transaction.
                entityManager.createNativeQuery( new StringBuilder().append("SELECT set_config('app.user_session', '" ).append ( UsuarioHelper.getUsuarioLogado().getId() ).append ( "', false);" ).toString() ).getSingleResult();
            }
            
            // Only the manager created for the SWT display thread is remembered as the UI manager.
            if( thread.equals( Display.getDefault().getThread() ) )
            {
            	uiEntityManager = entityManager;
            }

            logger.logInfo( String.format( "EntityManager [%s] criado no Thread [%s]", entityManager, thread.getName() ) );
            // Also makes sure the shared query holder exists and has been started.
            getQueryEntityManager();
        }
        return entityManager;
    }
    
    /**
     * Returns null until the display thread has asked for a manager, and again after
     * closeEntityManagers.
     */
    public synchronized EntityManager getEntityManagerFromUIThread()
    {
    	return uiEntityManager;
    }

    public synchronized EMForQueries getQueryEntityManager()
    {
        if( queryEntityManagerValue.get() == null )
        {
            log.info( String.format( "queryEntityManager é null para o Thread [%s]", Thread.currentThread().getName() ) );
            queryEntityManagerValue.set( new EMForQueries() );
            queryEntityManagerValue.get().start();
        }
        return queryEntityManagerValue.get();
    }

    /**
     * Not cached anywhere; the caller owns the returned manager. It does not create the factory,
     * so another getter must have built it first.
     */
    public EntityManager getIsolatedEntityManager()
    {
        EntityManager em;
        em = entityManagerFactory.createEntityManager();

        // Casting to EclipseLink's EntityManagerImpl gives access to its UnitOfWork, which
        // getUnityOfWorkFromIsolated exposes later.
        EntityManagerImpl impl = (EntityManagerImpl) em;
        uow = impl.getUnitOfWork();
        
        if ( UsuarioHelper.getUsuarioLogado() != null )
        {
            em.createNativeQuery( new StringBuilder().append("SELECT set_config('app.user_session', '" ).append ( UsuarioHelper.getUsuarioLogado().getId() ).append ( "', false);" ).toString() ).getSingleResult();
        }
        
        return em;
    }
    
    /**
     * Returns the factory even if it is null, that is, before initialization or right after reload
     * closed it.
     */
    public EntityManagerFactory evictCache()
    {
        if( entityManagerFactory != null )
        {
            entityManagerFactory.getCache().evictAll();
        }
        return entityManagerFactory;
    }

    public EntityManager reload()
    {
        return reload(true);
    }
    
    public UnitOfWork getUnityOfWorkFromIsolated()
    {
        return uow;
    }

    /**
     * fecharTelas true reloads the logged-in company from the database; false only refreshes the
     * current one.
     */
    public EntityManager reload(boolean fecharTelas)
    {
        synchronized( this )
        {
            // Managers must be closed before the factory that created them; the whole teardown is
            // locked so no thread can get a manager from a half-closed factory.
            closeEntityManagers();
            if( queryEntityManagerValue.get() != null )
            {
                queryEntityManagerValue.set( null);
            }
            if( entityManagerFactory != null )
            {
                entityManagerFactory.getCache().evictAll();
                entityManagerFactory.close();
                entityManagerFactory = null;
            }
        }

        // Outside the lock, because getEntityManager takes the lock again and rebuilds the
        // factory, including the possible schema update.
        EntityManager entityManager = getEntityManager( Thread.currentThread() );
        if ( UsuarioHelper.getUsuarioLogado() != null )
        {
        	entityManager.createNativeQuery( new StringBuilder().append("SELECT set_config('app.user_session', '" ).append ( UsuarioHelper.getUsuarioLogado().getId() ).append ( "', false);" ).toString() ).getSingleResult();
        }
        if(fecharTelas) {
        	EmpresaHelper.setEmpresaLogada( EmpresaHelper.findEmpresaFromBanco() );
        }else {
        	EmpresaHelper.atualizarEmpresaLogada();
        }
        
        return entityManager;
    }

    public synchronized void closeEntityManagers()
    {
        // Iterates the live key set and empties the map only after every manager is cleared and
        // closed.
        Set<Thread> keys = entityManagers.keySet();
        for( Thread thread : keys)
        {
            EntityManager em = entityManagers.get( thread );
            if( em != null )
            {
                logger.logInfo( String.format( "Fechando EntityManager [%s] do Thread [%s]", em, thread.getName() ) );
                em.clear();
                em.close();
            }
        }
        entityManagers.clear();
        uiEntityManager = null;
    }

    /**
     * path is passed as eclipselink.application-location, so CREATE-DDL.jdbc.sql is written to
     * that location; the main factory is not changed.
     */
    public void generateDDLScript( String path )
    {
        Map<String, Object> props = getDefaultProperties();
        props.put( "eclipselink.ddl-generation", "create-or-extend-tables" );
        props.put( "eclipselink.ddl-generation.output-mode", "sql-script" );
        props.put( "eclipselink.create-ddl-jdbc-file-name", "CREATE-DDL.jdbc.sql" );
        props.put( "eclipselink.application-location", path );

        // Create EntityManagerFactory.
        EntityManagerFactory factory = new PersistenceProvider().createEntityManagerFactory( "gtech", props );

        // Run a query so the factory deploys and writes the DDL script.
        factory.createEntityManager().createQuery( "select u from Usuario u" ).getResultList();

        factory.close();

    }

    /**
     * A manager that has been closed elsewhere is noticed through isOpen and replaced with a new
     * one for this thread.
     */
    public synchronized EntityManager getEntityManager()
    {
        EntityManager entityManager = ENTITY_MANAGER_CACHE.get();
        if( entityManager == null || !entityManager.isOpen() )
        {
            initializeEntityManagerFactory();
            ENTITY_MANAGER_CACHE.set( entityManager = entityManagerFactory.createEntityManager() );
            if ( UsuarioHelper.getUsuarioLogado() != null )
            {
                entityManager.createNativeQuery( new StringBuilder().append("SELECT set_config('app.user_session', '" ).append ( UsuarioHelper.getUsuarioLogado().getId() ).append ( "', false);" ).toString() ).getSingleResult();
            }
        }
        
        return entityManager;
    }
    
    /**
     * Returns {versao, sistema} for the newest VersaoSistema row, defaulting to {"0.0.0", ""}; the
     * result feeds VersaoHelper.isRodarAtualizacaoBanco.
     */
    private String[] isVersionBancoAnterior()
    {
        String id = "";
        String [] versao = new String [] { "0.0.0", "" };
        // Uses its own JDBC connection from DBConnector, because it runs while the factory is
        // still being built.
        try ( Connection connection = DBConnector.getConnection())
        {
            // Sorts by the first three dot-separated parts as integers, so "1.10.0" ranks above
            // "1.9.5"; the fourth part is compared as text.
            try ( ResultSet resultSet = connection.createStatement().executeQuery("SELECT " +
                                                                                  "	id " +
                                                                                  "FROM ( " +
                                                                                  "	SELECT " +
                                                                                  "        id, " +
                                                                                  "	    string_to_array(v.versao, '.') as versaolist " +
                                                                                  "	FROM " +
                                                                                  "	    VersaoSistema v" +
                                                                                  ") SUB_SQL " +
                                                                                  "ORDER BY " +
                                                                                  "    versaolist[1]::INT DESC, " +
                                                                                  "    versaolist[2]::INT DESC, " +
                                                                                  "    versaolist[3]::INT DESC, " +
                                                                                  "    versaolist[4] DESC" ))
            {
                if (resultSet.next())
                {
                    // If the table is empty, id stays "", the second query's WHERE clause has no
                    // value, and the SQLException below leaves the defaults in place.
                    id = resultSet.getLong("id")+"";
                }
            }
            
            try ( ResultSet resultSet = connection.createStatement().executeQuery( 
                    new StringBuilder().append( "SELECT versao, " ).append( "sistema " ).append( "FROM " ).append(  "VersaoSistema " ).append( "WHERE " ).append( "id = " ).append(  id ).toString() ) )
            {
                if (resultSet.next())
                {
                    versao[0] = resultSet.getString("versao");
                    
                    String sistema = resultSet.getString("sistema");
                    
                    // A null sistema column keeps the empty-string default in the second slot.
                    if(sistema != null)
                    {
                        versao[1] = sistema;
                    }
                }
            }
        }
        catch ( SQLException e )
        {
            // Any SQLException from connecting or querying ends up here and is only logged;
            // whatever version was read so far, or the default, is returned.
            log.error( "Não foi possível fechar a conexão com o banco para efetuar a consulta da versão do sistema", e );
        }
        return versao;
    }

}
