/*
 * Runs the NCM and NCM-parameter import directly on the test thread against a local tables server,
 * then reads the imported rows back through the same services the screens use. Setup starts the
 * fixture, points tabelas.url at the server's port, and maps the current thread to the fixture's
 * entity manager inside PersistenceManager's private map, so the importer writes where the
 * assertions read. The test seeds the CFOP and CST rows that the parameters refer to before
 * importing, and teardown undoes the setup in reverse order.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.aplicacao.commands.AbstractImportarTabelaAwsCommand.TipoTabelaImportadaEnum;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.aplicacao.services.ParametroNCMService;
import br.com.velvonor.ecf.aplicacao.services.TributacaoPorNCMService;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.PersistenceManager;
import br.com.velvonor.stubs.servicos.TabelasFiscais;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The NCM update the main window starts when the parameters' version is behind (ApplicationWorkbenchWindowAdvisor,
 * ImportarTabelaParametrosNCMCommand's job), against the tables server's stand-in of stubs/services (config.properties
 * tabelas.url), for the fiscal fixture's company in PR. The importer runs its lines on the thread's entity manager of
 * PersistenceManager, which is here the fixture's, as the injector's is in the program.
 */
public class ImportarTabelaParametrosNCMTest {

	private static TabelasFiscais servidor;
	/**
	 * The private map of PersistenceManager, keyed by thread and kept here so teardown can remove
	 * the entry added in setup.
	 */
	private static Map<Thread, EntityManager> entityManagers;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void iniciar() throws Exception {
		// The fixture starts first because the entity manager placed in the map below comes from
		// it.
		ProgramaTeste.iniciar();
		// Created with port 0; the port actually used is read back with getPorta for the URL.
		servidor = new TabelasFiscais(0);
		PropertiesHelper.getProperty(PropertiesHelper.URL);
		PropertiesHelper.setProperty("tabelas.url", "http://127.0.0.1:" + servidor.getPorta());
		// Reflection reaches the private field, because the importer looks up its entity manager
		// by the calling thread.
		Field campo = PersistenceManager.class.getDeclaredField("entityManagers");
		campo.setAccessible(true);
		entityManagers = (Map<Thread, EntityManager>) campo.get(PersistenceManager.getInstance());
		// Only this thread is mapped, so the import must run synchronously here, as
		// importarTabelaWebservice is called below, and not on a job thread.
		entityManagers.put(Thread.currentThread(), ProgramaTeste.entityManager);
	}

	@AfterClass
	public static void sair() throws Exception {
		// The entry is removed before the fixture shuts down, so the map keeps no reference to
		// this thread or to the fixture's entity manager.
		entityManagers.remove(Thread.currentThread());
		PropertiesHelper.setProperty("tabelas.url", "");
		servidor.parar();
		// Shuts the fixture down last, after nothing else still uses its entity manager.
		ProgramaTeste.sair();
	}

	@Test
	public void ncmEParametrosDoEstadoImportadosDoServidorDeTabelas() {
		// the CFOP and CSTs a tributação por NCM refers to, as their registration would have them
		EntityManager em = ProgramaTeste.entityManager;
		// Seeded in their own committed transaction, so the rows already exist when the importer
		// resolves CFOP 5405 and CSTs 60, 50 and 04.
		em.getTransaction().begin();
		em.createNativeQuery("insert into cfop (codigo, descricao) values ('5405', 'Venda de mercadoria com ST, contribuinte substituído')").executeUpdate();
		em.createNativeQuery("insert into cst (codigo, descricao, imposto, tipo) values ('60', 'ICMS cobrado anteriormente por ST', 'ICMS', 'CST'), "
				+ "('50', 'Saída tributada', 'IPI', 'CST'), ('04', 'Monofásica, revenda a alíquota zero', 'PIS', 'CST')").executeUpdate();
		em.getTransaction().commit();
		// Before the import the parameters' version must count as outdated, so the later
		// assertTrue proves the import itself changed it.
		assertFalse(VersaoHelper.isVersaoAtualizadaParametrosNCM());

		ImportarTabelaParametrosNCMCommand comando = new ImportarTabelaParametrosNCMCommand();
		// The NCM table is imported before the parameters, and both calls must return exactly
		// OK_STATUS.
		assertEquals(Status.OK_STATUS, comando.importarTabelaWebservice(new NullProgressMonitor(),
				VersaoHelper.getEnderecoServidor().concat(ImportarTabelaParametrosNCMCommand.getNameFileNCM()), TipoTabelaImportadaEnum.NCM));
		assertEquals(Status.OK_STATUS, comando.importarTabelaWebservice(new NullProgressMonitor(),
				VersaoHelper.getEnderecoServidor().concat(ImportarTabelaParametrosNCMCommand.getNameFileParametrosNCM()), TipoTabelaImportadaEnum.PARAMETRO_NCM));
		// Every line the importer found was imported successfully; a rejected line would make the
		// two counters differ.
		assertEquals(comando.getLinhasEncontradas(), comando.getLinhasSucesso());
		// the next start does not ask again
		assertTrue(VersaoHelper.isVersaoAtualizadaParametrosNCM());

		// Exactly one NCM in force for 22030000; a second matching row would mean a duplicate
		// import.
		List<NCM> cervejas = new NCMService().findAllVigenteByNumero("22030000");
		assertEquals(1, cervejas.size());
		assertEquals("Cervejas de malte", cervejas.get(0).getDescricao());
		// The parent is the four-digit heading that prefixes the eight-digit code: 2203 for
		// 22030000.
		assertEquals("2203", cervejas.get(0).getPai().getNumero());
		assertEquals("Refrigerantes: águas adicionadas de açúcar ou de outros edulcorantes ou aromatizadas",
				new NCMService().findAllVigenteByNumero("22021000").get(0).getDescricao());

		// The parameter is looked up for today's date, so the imported validity must cover the
		// current day.
		ParametroNCM parametro = new ParametroNCMService().findParametroEmVigencia("22030000", new Date(), "");
		// Each imported CST must match a code seeded above: 60 for ICMS, 50 for IPI and 04 for
		// PIS/COFINS.
		assertEquals("60", parametro.getParametroIcmsByDataVigencia(new Date()).getCstIcmsVendaRevendaPr());
		assertEquals("PR", parametro.getParametroIcmsByDataVigencia(new Date()).getEstado().getSigla());
		assertEquals("50", parametro.getParametroIpiByDataVigencia(new Date()).getCstIpiSaida());
		assertEquals("04", parametro.getParametroPisCofinsByDataVigencia(new Date()).getCstPisCofinsComercioRevenda());

		// what Configurações › Parametrizações › Parâmetros de NCM lists for the company
		TributacaoPorNCM tributacao = new TributacaoPorNCMService().getByNcm("22030000", "");
		// The per-NCM tax entry resolves the seeded CFOP and CST rows by code, which the seeding
		// step makes possible.
		assertEquals("5405", tributacao.getCfop().getCodigo());
		assertEquals("60", tributacao.getCstIcmsUsual().getCodigo());
		assertEquals("04", tributacao.getCstPisCofinsUsual().getCodigo());
	}
}
