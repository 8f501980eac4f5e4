/*
 * Builds fixed test fixtures for the Ponta Grossa provider: an NFSeConfig in the homologation
 * environment and a lote holding one note with one service item. Each call rebuilds the whole
 * object graph from new instances, so a caller may change what it gets back without affecting
 * later calls. The amounts agree across levels: one 0.10 service with zero discounts and
 * retentions gives 0.10 totals on both the note and the lote.
 */
package br.com.velvonor.emissornfse.tests.mocks;

import br.com.velvonor.emissornfse.dominio.emissores.ApiTecnoSpeedConfig;
import br.com.velvonor.emissornfse.dominio.emissores.WebServiceManager;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.IItemNotaServico;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ExigibilidadeISSEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;
import br.com.velvonor.emissornfse.shared.enums.TipoTributacaoEnum;
import br.com.velvonor.emissornfse.shared.model.ItemNotaServico;
import br.com.velvonor.emissornfse.shared.model.Lote;
import br.com.velvonor.emissornfse.shared.model.NotaFiscalServico;
import br.com.velvonor.emissornfse.tests.mocks.modelos.EntidadeMock;
import br.com.velvonor.emissornfse.tests.mocks.modelos.EstadoMock;
import br.com.velvonor.emissornfse.tests.mocks.modelos.MunicipioMock;
import br.com.velvonor.emissornfse.tests.mocks.modelos.PaisMock;
import br.com.velvonor.emissornfse.tests.mocks.modelos.ServicoMock;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class MocksProvedorPontaGrossa {

	/**
	 * The private constructor prevents instantiation; the class is used only through its static
	 * methods.
	 */
	private MocksProvedorPontaGrossa() {}

	/**
	 * Returns a homologation config for PONTA_GROSSA under the Simples Nacional regime, passing
	 * null as the second argument and an empty string as the seventh. It propagates
	 * NullConfigTecnoSpeedException, which getApiTecnoSpeedConfig declares.
	 */
	public static WebServiceManager.NFSeConfig getNFSeConfig() throws NullConfigTecnoSpeedException {

		return new WebServiceManager.NFSeConfig(
				AmbienteNFSeEnum.HOMOLOGACAO,
				null,
				MunicipiosProvedoresNFSeEnum.PONTA_GROSSA,
				RegimeEmpresaEnum.OPTANTE_SIMPLES_NACIONAL,
				true,
				"4520001",
				"",
				getApiTecnoSpeedConfig()
		);
	}

	/**
	 * Builds lote 1 with one RPS, and sets its count and totals to match what getNotaFiscalServico
	 * produces. If the note's amounts change, the 0.10 totals here need the same change. The
	 * ParseException comes from parsing the note's emission date.
	 */
	public static Lote getLoteEnvio() throws ParseException {

		Lote lote = new Lote();
		lote.setNumeroLote(1L);
		lote.setQuantidadeRps(1L);
		// The lote gets its own prestador instance, separate from the note's one but with equal
		// field values.
		lote.setPrestador(getPrestador());
		lote.setValorTotalBaseCalculo(new BigDecimal("0.10"));
		lote.setValorTotalServicos(new BigDecimal("0.10"));
		lote.setValorTotalDescontos(new BigDecimal("0.00"));

		List<NotaFiscalServico> notas = Lists.newArrayList();
		notas.add(getNotaFiscalServico());
		lote.setNotaFiscalServico(notas);

		return lote;
	}

	/**
	 * Uses the same CNPJ as getPrestador, so the API config and the issuing provider name the same
	 * company.
	 */
	private static ApiTecnoSpeedConfig getApiTecnoSpeedConfig() throws NullConfigTecnoSpeedException {
		return new ApiTecnoSpeedConfig(
				AmbienteNFSeEnum.HOMOLOGACAO,
				"PR",
				"admin",
				"SENHA_PLACEHOLDER",
				"11222333000181",
				getMunicipio(),
				1
				);
	}

	private static NotaFiscalServico getNotaFiscalServico() throws ParseException {
		NotaFiscalServico	nfs = new NotaFiscalServico();
		nfs.setNumeroRps(1L);
		nfs.setSerieRps("1");
		// The pattern uses hh with no AM/PM field, so the hour is read on the AM side and 10 stays
		// 10:40:44 in the default time zone; an hour of 12 would map to midnight.
		nfs.setDataEmissaoRps(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").parse("04/02/2020 10:40:44"));
		nfs.setTipoTributacao(TipoTributacaoEnum.TRIBUTADO_MUNICIPIO);
		nfs.setExigibilidadeIss(ExigibilidadeISSEnum.EXIGIVEL);
		nfs.setIncetivadorCultural(false);
		nfs.setIncentivoFiscal(false);
		nfs.setIssRetido(false);

		nfs.setPrestador(getPrestador());
		nfs.setTomador(getTomador());

		List<IItemNotaServico> servicos = Lists.newArrayList();
		servicos.add(getItemNotaServico());
		nfs.setItemServico(servicos);

		// Every retention rate and value is zero, so the net value equals the total: 0.10 - 0.00 =
		// 0.10.
		nfs.setAliquotaPisRetido(new BigDecimal("0.00"));
		nfs.setAliquotaCofinsRetido(new BigDecimal("0.00"));
		nfs.setAliquotaInssRetido(new BigDecimal("0.00"));
		nfs.setAliquotaIrpfRetido(new BigDecimal("0.00"));
		nfs.setAliquotaCsllRetido(new BigDecimal("0.00"));
		nfs.setValorPisRetido(new BigDecimal("0.00"));
		nfs.setValorCofinsRetido(new BigDecimal("0.00"));
		nfs.setValorInssRetido(new BigDecimal("0.00"));
		nfs.setValorIrpfRetido(new BigDecimal("0.00"));
		nfs.setValorCsllRetido(new BigDecimal("0.00"));
		nfs.setValorIssRetido(new BigDecimal("0.00"));
		nfs.setValorTotalRps(new BigDecimal("0.10"));
		nfs.setValorLiquidoRps(new BigDecimal("0.10"));

		return nfs;
	}

	/**
	 * Builds one item with base 0.10 and zero deduction. That base equals the note and lote
	 * totals. The ISS value is set directly to 0.00, not computed from the 2.00 rate.
	 */
	private static ItemNotaServico getItemNotaServico() {

		ItemNotaServico itemServico = new ItemNotaServico();

		itemServico.setDescricaoServico("LIMPEZA DO RADIADOR");
		itemServico.setAliquota(new BigDecimal("2.00"));
		itemServico.setValorServicoLiquido(new BigDecimal("0.10"));
		itemServico.setValorBaseCalculo(new BigDecimal("0.10"));
		itemServico.setValorServicoLiquido(new BigDecimal("0.10"));
		itemServico.setValorIss(new BigDecimal("0.00"));
		itemServico.setValorDeducao(new BigDecimal("0.00"));
		itemServico.setJustificativaDeducao(null);
		itemServico.setServico(getServico());

		return itemServico;
	}

	/**
	 * Uses service code 14 with sub-code 01 and leaves the other codes null.
	 */
	private static ServicoMock getServico() {
		ServicoMock servico = new ServicoMock();

		servico.setCodigoServicoNfse("14");
		servico.setCodigoSubServicoNfse("01");
		servico.setDescricao("LIMPEZA DO RADIADOR");
		servico.setCodigoServicoSaoPaulo(null);
		servico.setCodigoAtividade(null);

		return servico;
	}

	private static EntidadeMock getPrestador() {
		EntidadeMock prestador = new EntidadeMock();

		prestador.setRazaoSocial("OFICINA EXEMPLO COMERCIO");
		prestador.setNomeFantasia("OFICINA EXEMPLO");
		prestador.setCpfCnpj("11222333000181");
		prestador.setInscricaoMunicipal("00012345");
		prestador.setInscricaoEstadual("1234567890");
		// The provider's CEP has a hyphen, while the tomador's is plain digits, so the code under
		// test receives both forms.
		prestador.setCep("84000-000");
		prestador.setEndereco("Avenida Exemplo");
		prestador.setNumero("100");
		prestador.setComplemento("de 542/543 a 2218/2219");
		prestador.setBairro("Nova Rússia");
		prestador.setMunicipio(getMunicipio());
		prestador.setEmail(null);
		prestador.setTelefone("4200000000");

		return prestador;
	}

	private static EntidadeMock getTomador() {
		EntidadeMock tomador = new EntidadeMock();

		tomador.setRazaoSocial("CLIENTE MODELO COMERCIO");
		tomador.setNomeFantasia("CLIENTE MODELO");
		tomador.setCpfCnpj("44555666000199");
		// The tomador has no municipal registration, so that field reaches the code under test as
		// null.
		tomador.setInscricaoMunicipal(null);
		tomador.setInscricaoEstadual("9876543210");
		tomador.setCep("84000000");
		tomador.setEndereco("Avenida Exemplo");
		tomador.setNumero("200");
		tomador.setComplemento("de 542/543 a 2218/2219");
		tomador.setBairro("Nova Rússia");
		tomador.setMunicipio(getMunicipio());
		tomador.setEmail("financeiro@cliente.example");
		tomador.setTelefone("420000000");

		return tomador;
	}

	/**
	 * Called by getPrestador, getTomador and getApiTecnoSpeedConfig. Each call returns a separate
	 * municipio with its own EstadoMock, so no two fixtures share an instance.
	 */
	private static MunicipioMock getMunicipio() {
		MunicipioMock municipio = new MunicipioMock();

		municipio.setId(4119905L);
		municipio.setNome("Ponta Grossa");
		municipio.setEstado(getEstado());
		municipio.setMunicipioSiglaEstado("PontaGrossaPR");

		return municipio;
	}

	private static EstadoMock getEstado() {
		EstadoMock estado = new EstadoMock();
		estado.setId(41L);
		estado.setNome("Paraná");
		estado.setSigla("PR");
		// The PaisMock is left in its default-constructed state, with no fields set.
		estado.setPais(new PaisMock());

		return estado;
	}
}
