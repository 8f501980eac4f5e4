/*
 * Starts the plugin, wires it to other OSGi bundles and runs database migrations. On start it sets
 * up log4j and default preferences and cleans the plugin folder. It restores p2 data unless it is
 * running inside the Eclipse IDE, then loads the properties files, stopping with an error dialog
 * if they are missing. Next it keeps three OSGi services in static fields, starts two extra
 * bundles and builds the Guice injector. Migrations run either through the migrate Engine on a
 * DBConnector connection or through a DbUpdater service, with progress shown on a monitor. Stop
 * clears the singleton, entity managers and caches.
 */
package br.com.velvonor.ecf;

import br.com.velvonor.ecf.aplicacao.cache.EHCacheWrapper;
import br.com.velvonor.ecf.aplicacao.di.VelvonorModule;
import br.com.velvonor.ecf.aplicacao.exceptions.ConfiguracaoException;
import br.com.velvonor.ecf.aplicacao.helpers.BackupPropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.LimparPluginsAntigosVelvoNor;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.P2Helper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.DBConnector;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dbupdater.service.shared.ChangeSet;
import br.com.velvonor.ecf.dbupdater.service.shared.ChangeSetExecutionListener;
import br.com.velvonor.ecf.dbupdater.service.shared.DatabaseChangeLogLockInterface;
import br.com.velvonor.ecf.dbupdater.service.shared.DbUpdater;
import br.com.velvonor.ecf.dbupdater.service.shared.Updater;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;
import br.com.velvonor.ecf.telas.pref.PreferenceInitializer;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.FabricaConstrutoraAplicativo;
import br.com.velvonor.wsclient.shared.BuilderFactoryInterface;

import com.eroi.migrate.Configure;
import com.eroi.migrate.Engine;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Stage;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.ops4j.peaberry.Peaberry;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.postgresql.Driver;

public class Bootstrap extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "br.com.velvonor.ecf"; //$NON-NLS-1$
	/**
	 * Bundle symbolic names that startPlugins starts in this order; if one fails to start, the
	 * error is logged and the rest are still started.
	 */
	protected static final String[] plugins = new String[] { "javax.persistence", "br.com.velvonor.dbupdater" };

	private static Logger log = Logger.getLogger(Bootstrap.class);

	/**
	 * Set at the start of start and cleared first in stop, so getDefault returns null before start
	 * and after stop.
	 */
	private static Bootstrap pluginBootstrap;
	/**
	 * This field and the next two are filled once in start; they stay null if start returned early
	 * because the configuration file was missing.
	 */
	private static BuilderFactoryInterface wsClienteBuilderFactoryInterface;
	private static br.com.velvonor.emissornfse.shared.buildFactory.BuilderFactoryInterface emissorNfseBuilderFactoryInterface;
	private static FabricaConstrutoraAplicativo emissorDocumentoFiscalBuilderFactoryInterface;
	/**
	 * Stays null until start finishes; it also stays null when the configuration check ends start
	 * early.
	 */
	private Injector injector;

	private BundleContext context;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		this.context = context;
		// Registered before anything else so code run later in start can reach the instance
		// through getDefault.
		setPlugin(this);
		configurarLog4J();

		new PreferenceInitializer().initializeDefaultPreferences();

		log.info("Platform.getCommandLineArgs(): " + Arrays.toString(Platform.getCommandLineArgs()));
		log.info("Platform.getApplicationLineArgs(): " + Arrays.toString(Platform.getApplicationArgs()));

		LimparPluginsAntigosVelvoNor.limparArquivosPastaPlugin();

		if (!isRunningOnEclipseIde()) {
			P2Helper.backupPastaP2SistemaAndRestorep2Remoto();
		}

		try {
			PropertiesHelper.init();
			BackupPropertiesHelper.init();
		} catch (ConfiguracaoException e) {
			log.error(e);
			MessageDialog.openError(ShellHelper.getActiveShell(), "Configuração", "Sem arquivo de configuração");
			// Ends start without throwing, so the bundle still counts as started, but the injector
			// and the service fields stay null.
			return;
		}

		Module mod = new AbstractModule() {
			@Override
			protected void configure() {
				// Lets Guice bindings look up OSGi services through this bundle's context, which
				// the anonymous module keeps from the start parameter.
				install(Peaberry.osgiModule(context));
			}
		};

		referenciarPluginWsClient(context);
		referenciarPluginEmissorNfse(context);
		referenciarPluginEmissorDocumentosFiscais(context);

		// Bundles are started before the injector is created so VelvonorModule can use them.
		startPlugins();
		this.injector = Guice.createInjector(Stage.PRODUCTION, mod, new VelvonorModule());
	}

	private static void referenciarPluginWsClient(BundleContext context) {
		ServiceReference<BuilderFactoryInterface> serviceReference = context
				.getServiceReference(BuilderFactoryInterface.class);
		// The service is looked up once and kept for the bundle's lifetime;
		// getBuilderFactoryInterface returns this same object.
		wsClienteBuilderFactoryInterface = context.getService(serviceReference);
	}

	private static void referenciarPluginEmissorNfse(BundleContext context) {
		ServiceReference<br.com.velvonor.emissornfse.shared.buildFactory.BuilderFactoryInterface> serviceReference = context
				.getServiceReference(br.com.velvonor.emissornfse.shared.buildFactory.BuilderFactoryInterface.class);
		emissorNfseBuilderFactoryInterface = context.getService(serviceReference);
	}

	private static void referenciarPluginEmissorDocumentosFiscais(BundleContext context) {
		ServiceReference<FabricaConstrutoraAplicativo> serviceReference = context
				.getServiceReference(FabricaConstrutoraAplicativo.class);
		emissorDocumentoFiscalBuilderFactoryInterface = context.getService(serviceReference);
	}

	private void startPlugins() {
		for (String plugin : plugins) {
			try {
				// Platform.getBundle returns null when no such bundle is installed; the resulting
				// exception is caught and logged like any start failure.
				Platform.getBundle(plugin).start();
			} catch (Exception e) {
				String erro = "Não pude inicar o plugin " + plugin + ": " + e.toString();
				log.error(erro);
			}
		}
	}

	private void configurarLog4J() throws IOException {
		// The entry is resolved inside the bundle, and FileLocator.toFileURL turns it into a local
		// file path so PropertyConfigurator can read it by name.
		final URL confURL = this.getBundle().getEntry("resources/log4j.properties");
		PropertyConfigurator.configure(FileLocator.toFileURL(confURL).getFile());
		log.info("Logging using log4j and configuration " + FileLocator.toFileURL(confURL).getFile());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		setPlugin(null);
		super.stop(context);
		log.info("Fechando o EntityManager");
		VelvonorEntityManager.closeEntityManagers();
		log.info("Pronto. Saindo...");

		try {
			// A failure here is only logged, so the plugin-folder cleanup below still runs.
			EHCacheWrapper.getInstance().clearCaches();
		} catch (Exception e) {
			log.error(e);
		}

		LimparPluginsAntigosVelvoNor.deletarArquivosOfFile();
	}

	public static Bootstrap getDefault() {
		return pluginBootstrap;
	}

	static void setPlugin(final Bootstrap bootstrap) {
		pluginBootstrap = bootstrap;
	}

	public static BuilderFactoryInterface getBuilderFactoryInterface() {
		return wsClienteBuilderFactoryInterface;
	}

	public static br.com.velvonor.emissornfse.shared.buildFactory.BuilderFactoryInterface getEmissorBuilderFactoryInterface() {
		return emissorNfseBuilderFactoryInterface;
	}

	public static FabricaConstrutoraAplicativo getEmissorDocumentosFiscaisBuilderFactoryInterface() {
		return emissorDocumentoFiscalBuilderFactoryInterface;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 *
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(final String path) {
		// Uses the same PLUGIN_ID as initializeImageRegistry, so paths resolve against this
		// bundle.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	@Override
	protected void initializeImageRegistry(final ImageRegistry reg) {
		// AbstractUIPlugin calls this the first time the registry is needed; each ImageEnum
		// constant is stored under its key.
		for (ImageEnum image : ImageEnum.values()) {
			reg.put(image.getChave(), imageDescriptorFromPlugin(PLUGIN_ID, image.getCaminho()));
		}
	}

	public Injector getInjector() {
		return injector;
	}

	/**
	 * Older migration path: checkVersion runs on the caller's thread before the dialog opens. The
	 * dialog then runs the work forked and not cancelable.
	 */
	public void startMigrationOld(final ProgressMonitorDialog pressMonitor) {
		log.info("Iniciando migração do banco de dados.");
		checkVersion();
		try {
			pressMonitor.run(true, false, monitor -> {
				monitor.beginTask("Atualizando o banco de dados...\nAguarde...", IProgressMonitor.UNKNOWN);
				try (Connection conexao = DBConnector.getConnection()) {
					Configure.configure(conexao, "br.com.velvonor.ecf.infraestrutura.migrations");
					Engine.migrate();
					log.info("Finalizando atualização do banco de dados...");
					monitor.done();
					log.info("Fechando conexão com banco de dados utilizado na Migration...");
				} catch (SQLException e) {
					log.error("Erro no banco de dados ao efetuar a Migration: "
							+ e.getMessage(), e);
					monitor.done();
					// The runnable may only throw InvocationTargetException or
					// InterruptedException, so the SQLException is wrapped here to reach the catch
					// below.
					throw new InvocationTargetException(e);
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			log.error("Ocorreu um erro ao tentar abrir o dialog da atualização do banco de dados: " + e.getMessage(), e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao tentar abrir o dialog da atualização do banco de dados.",
					e.getMessage());
			// Resets the interrupt flag when the wait was interrupted.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}

	}

	/**
	 * Makes sure the version table exists and holds a row. It creates the table if it is absent,
	 * and if the select finds no rows it inserts version 0. The first transaction is already
	 * committed when NoResultException is thrown, so the catch can begin a new one. Other errors,
	 * such as more than one row in the table, are only logged.
	 */
	private static void checkVersion() {
		EntityManager entityManager = VelvonorEntityManager.getEntityManager();
		EntityTransaction transaction = entityManager.getTransaction();
		try {
			transaction.begin();
			entityManager.createNativeQuery("create table if not exists version (version int primary key);")
					.executeUpdate();
			transaction.commit();
			entityManager.createNativeQuery("select * from version").getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhuma versão encontrada");
			transaction.begin();
			entityManager.createNativeQuery("insert into version values (0)").executeUpdate();
			transaction.commit();
		} catch (final Exception e) {
			log.error("Ocorreu uma exceção durante a execução da migração: " + e.getMessage(), e);
		}
	}

	/**
	 * Looks up the DbUpdater service each time and builds a new Updater from the db.url,
	 * db.usuario and db.senha properties with the PostgreSQL driver class name.
	 */
	private Updater getUpdater() throws Exception {
		ServiceReference<DbUpdater> updaterServiceReference = this.context.getServiceReference(DbUpdater.class);
		DbUpdater dbUpdater = this.context.getService(updaterServiceReference);
	    
		return dbUpdater.createUpdater(
				PropertiesHelper.getProperty("db.url"),
				PropertiesHelper.getProperty("db.usuario"),
				PropertiesHelper.getProperty("db.senha"),
				Driver.class.getName());
	}

	/**
	 * Newer migration path. The monitor's total work is the number of unrun changesets, and each
	 * finished changeset adds one unit. For example, with 3 unrun changesets beginTask gets 3 and
	 * three worked(1) calls complete it. When locks[0] is not null, a sub-task also shows who
	 * holds the change-log lock and since when.
	 */
	public void startMigration(final IProgressMonitor monitor) throws Exception {
		log.info(String.format("Iniciando migração do banco de dados. [%s, %s].",
				PropertiesHelper.getProperty("db.url"),
				PropertiesHelper.getProperty("db.usuario")));
		Updater updater = getUpdater();
		List<ChangeSet> changeSetList = updater.listUnrunChangeSets();
		
		// getDataBaseChangeLogLock builds its own Updater, separate from the one used for migrate.
		DatabaseChangeLogLockInterface[] locks = getDataBaseChangeLogLock();
		if (locks[0] != null) {
			monitor.beginTask("Atualizando o banco de dados. Aguarde!", changeSetList.size());
			log.info("Atualizando o banco de dados. Quantidade de SQL a serem executadas: " + changeSetList.size());
			monitor.subTask(String.format("Está sendo atualizado em <%s> desde %s.",
					locks[0].getLockedBy(),
					FormatterHelper.formatarHoraMinuto(locks[0].getLockGranted())));		
			log.info(String.format("Está sendo atualizado em <%s> desde %s.",
					locks[0].getLockedBy(),
					FormatterHelper.formatarHoraMinuto(locks[0].getLockGranted())));		
		} else {
			monitor.beginTask("Atualizando o banco de dados. Aguarde!", changeSetList.size());
			log.info("Atualizando o banco de dados. Quantidade de SQL a serem executadas: " + changeSetList.size());
		}
		
		// The listener must be set before migrate so every changeset reports its progress; a null
		// comment is shown as an empty string.
		updater.setChangeExecListener(new ChangeSetExecutionListener() {
			@Override
			public void willRun(final ChangeSet changeset) {
				monitor.subTask(String.format("Executando Changeset: %s.%n%s",
						changeset.getId(),
						changeset.getComments() != null ? changeset.getComments() : ""));
				log.info(String.format("Executando Changeset: %s. [%s]",
						changeset.getId(),
						changeset.getComments() != null ? changeset.getComments() : ""));
			}

			@Override
			public void ran(final ChangeSet changeset) {
				monitor.worked(1);
			}
		});
		updater.migrate();
		monitor.done();
	}
  
	/**
	 * Creates a new Updater on each call and returns the locks it lists.
	 */
	public DatabaseChangeLogLockInterface[] getDataBaseChangeLogLock() throws Exception {
		Updater updater = getUpdater();
		return updater.listLocks();
	}
	
	/**
	 * Returns true when at least one changeset has not run yet; each call builds a new Updater.
	 */
	public boolean hasUnrunMigrations() throws Exception {
		Updater updater = getUpdater();
		List<ChangeSet> unrun = updater.listUnrunChangeSets();
		return !unrun.isEmpty();
	}

	/**
	 * Generic OSGi lookup through the context saved in start; that context is not set before start
	 * runs.
	 */
	public <S> S getService(Class<S> service) {
		ServiceReference<S> serviceReference = this.context.getServiceReference(service);
		return this.context.getService(serviceReference);
	}

	/**
	 * Returns true only when SYSTEM_PATH holds both an eclipse executable (eclipse.exe or eclipse)
	 * and eclipse.ini. For example, eclipse.exe without eclipse.ini gives false, so start then
	 * runs the p2 backup and restore.
	 */
	public boolean isRunningOnEclipseIde() {
		File eclipseWindows = new File(PropertiesHelper.SYSTEM_PATH + File.separatorChar + "eclipse.exe");
		File eclipseLinux = new File(PropertiesHelper.SYSTEM_PATH + File.separatorChar + "eclipse");

		// Validar se é eclipse em geral.
		boolean isEclipse = eclipseWindows.exists() || eclipseLinux.exists();

		// Validar se é ambiente de execução do Eclipse IDE.
		File eclipseIni = new File(PropertiesHelper.SYSTEM_PATH + File.separatorChar + "eclipse.ini");
		boolean isEclipseIni = eclipseIni.exists();

		if (isEclipse && isEclipseIni) {
			return true;
		}

		return false;
	}

}
