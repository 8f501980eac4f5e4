/*
 * Runs each NFS-e operation of BuildNFSeConnection end to end against a local ServidorFiscal:
 * batch send, situation and batch queries, query by RPS and by period, and cancellation. Class
 * setup installs a proxied OSGi BundleContext in Activator once. Before each test the shared
 * WebServiceManager settings are reset, a new server starts on a free four-digit port, and
 * fiscal.ws.url is pointed at its HTTPS port. After each test the property is cleared and the
 * server stopped. The three SOAP tests loop over EQUIPLANO and ISS_NET on the same server, while
 * the TecnoSpeed test builds its own connection to the server's HTTP port.
 */
package br.com.velvonor.emissornfse.dominio.emissores;

import br.com.velvonor.emissornfse.Activator;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.TecnoSpeedException;
import br.com.velvonor.emissornfse.shared.IRps;
import br.com.velvonor.emissornfse.shared.buildFactory.EquiplanoManager;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;
import br.com.velvonor.emissornfse.shared.enums.ServicoTecnoSpeedEnum;
import br.com.velvonor.emissornfse.shared.model.CancelarNfseEnvioModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaLoteRpsModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseRpsEnvioModel;
import br.com.velvonor.emissornfse.shared.model.Lote;
import br.com.velvonor.emissornfse.shared.model.NotaFiscalServico;
import br.com.velvonor.emissornfse.shared.retorno.EnviarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsCancelarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarNfsePorRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarNfseResposta;
import br.com.velvonor.emissornfse.shared.retorno.EsConsultarSituacaoLoteRpsResposta;
import br.com.velvonor.emissornfse.shared.retorno.TcNfseSemCancelamento;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedResposta;
import br.com.velvonor.emissornfse.shared.retorno.TecnoSpeedResposta.SituacaoRespostaTecnoSpeedEnum;
import br.com.velvonor.emissornfse.tests.mocks.MocksProvedorPontaGrossa;
import br.com.velvonor.emissornfse.tests.mocks.MokcsProvedorMaringa;
import br.com.velvonor.stubs.sefaz.ServidorFiscal;
import br.com.velvonor.wsclient.BuilderFactory;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The NFS-e jobs (enviar lote, consultar, cancelar) through BuildNFSeConnection as 003 runs them, against
 * the providers' stand-in (stubs/sefaz): Equiplano and ISS Net over SOAP and TLS with the keytool-made A1
 * and the bundled trust store (fiscal.ws.url points the web services at it), TecnoSpeed in the
 * MANAGER_EDOC mode at the stand-in's HTTP port. The plug-in's context finds 007's builder factory and
 * the bundle's files, as under OSGi. Each test has a fresh stand-in.
 */
public class ProvedoresNfseTest {

	/**
	 * Both providers share one server within a test. Each pass sends the same mock batch and
	 * expects NFS-e number 1, so the assertions rely on the server keeping the two providers' RPS
	 * and notes apart.
	 */
	private static final ProvedorNFSeEnum[] SOAP = { ProvedorNFSeEnum.EQUIPLANO, ProvedorNFSeEnum.ISS_NET };

	/**
	 * Replaced by iniciar before every test and stopped by parar after it.
	 */
	private ServidorFiscal servidor;

	@BeforeClass
	public static void preparar() throws Exception {
		// The A1 certificate lives in BuildNFSeConnectionTest and is generated here only if that
		// class has not already done so in this JVM.
		if (BuildNFSeConnectionTest.certificadoA1 == null) {
			BuildNFSeConnectionTest.gerarCertificado();
		}
		ClassLoader carregador = ProvedoresNfseTest.class.getClassLoader();
		// One-element holder, so the context's handler can return the bundle proxy created after
		// it; this closes the cycle from bundle to context and back.
		Object[] bundle = new Object[1];
		// getBundle gives the bundle proxy, getService gives a new BuilderFactory on every call
		// whatever reference is asked for, and every other method returns null.
		BundleContext contexto = (BundleContext) Proxy.newProxyInstance(carregador, new Class<?>[] { BundleContext.class },
				(proxy, metodo, args) -> metodo.getName().equals("getBundle") ? bundle[0]
						: metodo.getName().equals("getService") ? new BuilderFactory() : null);
		// getEntry resolves the path as a resource of the test class loader; getBundleContext
		// hands back the context above.
		bundle[0] = Proxy.newProxyInstance(carregador, new Class<?>[] { Bundle.class },
				(proxy, metodo, args) -> metodo.getName().equals("getEntry") ? carregador.getResource((String) args[0])
						: metodo.getName().equals("getBundleContext") ? contexto : null);
		Activator.setContext(contexto);
	}

	@AfterClass
	public static void encerrar() {
		// Cleared so later test classes in the same JVM do not find this context.
		Activator.setContext(null);
	}

	@Before
	public void iniciar() throws Exception {
		// the first connection of the process hands its settings to the shared manager, as in a fresh program
		WebServiceManager.getInstance().setConfiguracoes((WebServiceManager.NFSeConfig) null);
		// A new server per test means every test starts with no sent RPS and no issued NFS-e,
		// which the number-1 assertions depend on.
		servidor = new ServidorFiscal(0, portaDeQuatroDigitos());
		// The connection uses this property to address the web services, so it must be set after
		// the server exists and before any conexao call.
		System.setProperty("fiscal.ws.url", "https://localhost:" + servidor.getPortaHttps());
	}

	@After
	public void parar() {
		// Cleared before stopping, so nothing afterwards reaches a stopped server through it.
		System.clearProperty("fiscal.ws.url");
		servidor.parar();
	}

	/** TecnoSpeed's configuration takes only a four-digit port. */
	private static int portaDeQuatroDigitos() throws IOException {
		// Tries 8090, 8091 and so on. For example, with 8090 busy the bind throws and 8091 is
		// returned if it is free. The probe socket binds only loopback and closes on return, which
		// frees the port for ServidorFiscal.
		for (int porta = 8090;; porta++) {
			try (ServerSocket livre = new ServerSocket(porta, 1, InetAddress.getLoopbackAddress())) {
				return porta;
			} catch (IOException e) {
				// Stops at 9999, the last four-digit port, and rethrows that port's bind failure.
				if (porta == 9999) {
					throw e;
				}
			}
		}
	}

	private static BuildNFSeConnection conexao(ProvedorNFSeEnum provedor) throws Exception {
		// EQUIPLANO is tied to IBATI; any other provider, here ISS_NET, is tied to JACAREI.
		return BuildNFSeConnectionTest.conexao(provedor, provedor == ProvedorNFSeEnum.EQUIPLANO ? MunicipiosProvedoresNFSeEnum.IBATI
				: MunicipiosProvedoresNFSeEnum.JACAREI, BuildNFSeConnectionTest.certificadoA1);
	}

	private static EnviarLoteRpsResposta enviar(BuildNFSeConnection conexao, Lote lote) throws Exception {
		return (EnviarLoteRpsResposta) conexao.enviarLoteRpsEnvio(lote);
	}

	/**
	 * Needs a successful send: a refused send has a null protocol, so getNrProtocolo would throw.
	 */
	private static ConsultaLoteRpsModel consultaLote(Lote lote, EnviarLoteRpsResposta envio) {
		ConsultaLoteRpsModel consulta = new ConsultaLoteRpsModel();
		consulta.setNumeroLote(lote.getNumeroLote().toString());
		consulta.setNumeroProtocolo(envio.getProtocolo().getNrProtocolo());
		consulta.setPrestador(lote.getPrestador());
		return consulta;
	}

	private static CancelarNfseEnvioModel cancelamento(Lote lote, long numeroNfse) {
		CancelarNfseEnvioModel cancelamento = new CancelarNfseEnvioModel();
		// The note number is the only value the cancellation tests vary.
		cancelamento.setNumeroNfse(numeroNfse);
		cancelamento.setMotivoCancelamento("Servico nao prestado");
		cancelamento.setPrestador(lote.getPrestador());
		return cancelamento;
	}

	@Test
	public void enviarLoteRps() throws Exception {
		for (ProvedorNFSeEnum provedor : SOAP) {
			BuildNFSeConnection conexao = conexao(provedor);

			EnviarLoteRpsResposta resposta = enviar(conexao, MocksProvedorPontaGrossa.getLoteEnvio());

			// The provider name prefixes each message so a failure shows which loop pass broke.
			Assert.assertNull(provedor + ": " + resposta.getMensagemRetorno(), resposta.getMensagemRetorno());
			Assert.assertTrue(resposta.getProtocolo().getNrProtocolo().matches("\\d{14}"));
			Assert.assertNotNull(resposta.getProtocolo().getDtRecebimento());
			// an RPS goes once
			EnviarLoteRpsResposta repetido = enviar(conexao, MocksProvedorPontaGrossa.getLoteEnvio());
			// A refused send returns no protocol and a message mentioning RPS, instead of
			// throwing.
			Assert.assertNull(repetido.getProtocolo());
			Assert.assertTrue(provedor + ": " + repetido.getMensagemRetorno().getMensagem(), repetido.getMensagemRetorno().getMensagem().contains("RPS"));
		}
	}

	@Test
	public void consultarLoteENfse() throws Exception {
		for (ProvedorNFSeEnum provedor : SOAP) {
			BuildNFSeConnection conexao = conexao(provedor);
			Lote lote = MocksProvedorPontaGrossa.getLoteEnvio();
			IRps rps = lote.getNotaFiscalServico().get(0);
			// Sends the batch first, because the query needs its protocol.
			ConsultaLoteRpsModel consulta = consultaLote(lote, enviar(conexao, lote));

			EsConsultarSituacaoLoteRpsResposta situacao = (EsConsultarSituacaoLoteRpsResposta) conexao.consultarSituacaoLoteRpsEnvio(consulta);
			// The situation must already be 4 right after the send, with no wait or retry in
			// between.
			Assert.assertEquals(provedor + ": " + situacao.getMensagemRetorno(), Integer.valueOf(4), situacao.getStLote());
			Assert.assertEquals(BigInteger.valueOf(lote.getNumeroLote()), situacao.getNrLoteRps());

			EsConsultarLoteRpsResposta notas = (EsConsultarLoteRpsResposta) conexao.getConsultarLoteRpsEnvio(consulta);
			TcNfseSemCancelamento nfse = notas.getListaNfse().getNfse().get(0).getNfse();
			// Expected to be 1 because the server is new for this test and this is its first note
			// for the provider.
			Assert.assertEquals(BigInteger.ONE, nfse.getNrNfs());
			Assert.assertEquals(BigInteger.valueOf(rps.getNumeroRps()), nfse.getNrRps());
			Assert.assertNotNull(nfse.getDtEmissaoNfs());

			ConsultaNfseRpsEnvioModel porRps = new ConsultaNfseRpsEnvioModel();
			porRps.setRps(rps);
			porRps.setPrestador(lote.getPrestador());
			EsConsultarNfsePorRpsResposta pelaRps = (EsConsultarNfsePorRpsResposta) conexao.getConsultarNfsePorRpsEnvio(porRps);
			Assert.assertEquals(BigInteger.ONE, pelaRps.getNfse().getNrNfse());
			// The same authentication code on both paths shows the two queries found the same
			// note.
			Assert.assertEquals(nfse.getCdAutenticacao(), pelaRps.getNfse().getCdAutenticacao());

			ConsultaNfseModel periodo = new ConsultaNfseModel();
			// The window runs from 86400000 ms (24 hours) before now up to now and must hold the
			// note just issued and only that note.
			periodo.setDataInicial(new Date(System.currentTimeMillis() - 86400000L));
			periodo.setDataFinal(new Date());
			periodo.setPrestador(lote.getPrestador());
			EsConsultarNfseResposta emitidas = (EsConsultarNfseResposta) conexao.getConsultarNfse(periodo);
			Assert.assertEquals(1, emitidas.getListaNfse().getNfse().size());
			Assert.assertEquals(BigInteger.valueOf(rps.getNumeroRps()), emitidas.getListaNfse().getNfse().get(0).getNfse().getNrRps());
		}
	}

	@Test
	public void cancelarNfse() throws Exception {
		for (ProvedorNFSeEnum provedor : SOAP) {
			BuildNFSeConnection conexao = conexao(provedor);
			Lote lote = MocksProvedorPontaGrossa.getLoteEnvio();
			enviar(conexao, lote);

			// Cancels note 1, the one this send produced on the fresh server.
			EsCancelarNfseResposta resposta = (EsCancelarNfseResposta) conexao.getCancelarNFSeEnvio(cancelamento(lote, 1L));

			Assert.assertTrue(provedor + ": " + resposta.getMensagemRetorno(), resposta.isSucesso());
			Assert.assertNotNull(resposta.getDtCancelamento());
			// only a note it issued, and once
			for (long numero : new long[] { 1L, 2L }) {
				// Number 1 is refused as already cancelled and number 2 as never issued; both
				// messages must mention NFS-e.
				EsCancelarNfseResposta recusado = (EsCancelarNfseResposta) conexao.getCancelarNFSeEnvio(cancelamento(lote, numero));
				Assert.assertFalse(recusado.isSucesso());
				Assert.assertTrue(provedor + ": " + recusado.getMensagemRetorno().getMensagem(), recusado.getMensagemRetorno().getMensagem().contains("NFS-e"));
			}
		}
	}

	private BuildNFSeConnection tecnoSpeed() throws Exception {
		// Host is loopback, and the port is the server's HTTP port as text. The municipality comes
		// from the configuration in MokcsProvedorMaringa.
		ApiTecnoSpeedConfig configuracao = new ApiTecnoSpeedConfig(AmbienteNFSeEnum.HOMOLOGACAO, "PR", "admin", "senha", "11222333000181",
				MokcsProvedorMaringa.getNFSeConfig().getApiTecnoSpeedConfig().getMunicipio(), ServicoTecnoSpeedEnum.MANAGER_EDOC, "127.0.0.1",
				String.valueOf(servidor.getPortaHttp()), 1);
		// The builder comes from EquiplanoManager and is cast to BuildNFSeConnection; passing
		// TECNO_SPEED_API to build below selects the TecnoSpeed path.
		BuildNFSeConnection conexao = (BuildNFSeConnection) new EquiplanoManager().createBuilder();
		conexao.setConfiguracoes(AmbienteNFSeEnum.HOMOLOGACAO, BuildNFSeConnectionTest.certificado(BuildNFSeConnectionTest.certificadoA1),
				MunicipiosProvedoresNFSeEnum.MARINGA, RegimeEmpresaEnum.ME_EPP, true, "4665600", "7691", configuracao);
		return conexao.build(ProvedorNFSeEnum.TECNO_SPEED_API);
	}

	@Test
	public void tecnoSpeedEnviaConsultaECancela() throws Exception {
		BuildNFSeConnection conexao = tecnoSpeed();
		Lote lote = MokcsProvedorMaringa.getLoteEnvio();
		NotaFiscalServico rps = lote.getNotaFiscalServico().get(0);

		TecnoSpeedResposta envio = (TecnoSpeedResposta) conexao.enviarLoteRpsEnvio(lote);
		Assert.assertEquals(envio.getMensagem(), SituacaoRespostaTecnoSpeedEnum.AUTORIZADA, envio.getSituacao());
		Assert.assertEquals(Long.valueOf(1), envio.getNumeroNfse());
		// The send's handle is copied onto the RPS, which the situation query carries through
		// setRps.
		rps.setHandleTecnoSpeed(envio.getHandle());

		ConsultaLoteRpsModel consulta = new ConsultaLoteRpsModel();
		consulta.setNumeroLote(lote.getNumeroLote().toString());
		consulta.setNumeroRps(rps.getNumeroRps().toString());
		consulta.setPrestador(lote.getPrestador());
		consulta.setRps(rps);
		TecnoSpeedResposta situacao = (TecnoSpeedResposta) conexao.consultarSituacaoLoteRpsEnvio(consulta);
		Assert.assertEquals(SituacaoRespostaTecnoSpeedEnum.AUTORIZADA, situacao.getSituacao());
		Assert.assertEquals(rps.getNumeroRps(), situacao.getNumeroRps());
		Assert.assertEquals(Long.valueOf(1), situacao.getNumeroNfse());

		CancelarNfseEnvioModel cancelamento = cancelamento(lote, 1L);
		// Cancellation also goes by the send's handle, not only by the note number.
		cancelamento.setHandleTecnoSpeed(envio.getHandle());
		TecnoSpeedResposta cancelada = (TecnoSpeedResposta) conexao.getCancelarNFSeEnvio(cancelamento);
		Assert.assertEquals(SituacaoRespostaTecnoSpeedEnum.CANCELADA, cancelada.getSituacao());
		Assert.assertEquals(Long.valueOf(1), cancelada.getNumeroNfse());
		// Assert.fail throws AssertionError, which the TecnoSpeedException catch does not take, so
		// a second successful cancellation fails the test.
		try {
			conexao.getCancelarNFSeEnvio(cancelamento);
			Assert.fail("cancelou duas vezes");
		} catch (TecnoSpeedException e) {
			// The refusal arrives as an exception rather than a response, and its message must
			// contain "cancelada".
			Assert.assertTrue(e.getMessage(), e.getMessage().contains("cancelada"));
		}
	}
}
