/*
 * Builds fixed test fixtures for issuing a service invoice in the Maringa municipality in the
 * HOMOLOGACAO environment: an NFSeConfig that wraps an API config, and a Lote that holds one
 * NotaFiscalServico. getNFSeConfig and getLoteEnvio are the only public entry points. The private
 * builders below them nest from the bottom up: estado goes into municipio, municipio goes into the
 * prestador, the tomador and the API config, and item and servico go into the nota. Every call
 * creates fresh objects, so no state is shared between fixtures or between calls.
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

public class MokcsProvedorMaringa {

    /**
     * Private, so the class is used only through its static factories.
     */
    private MokcsProvedorMaringa() {
    }

    /**
     * Returns a new config on each call. The checked exception is declared because
     * getApiTecnoSpeedConfig declares it, and nothing here catches it.
     */
    public static WebServiceManager.NFSeConfig getNFSeConfig() throws NullConfigTecnoSpeedException {
        return new WebServiceManager.NFSeConfig(
                AmbienteNFSeEnum.HOMOLOGACAO,
                null,
                MunicipiosProvedoresNFSeEnum.MARINGA,
                RegimeEmpresaEnum.ME_EPP,
                true,
                "4665600",
                "7691",
                getApiTecnoSpeedConfig()
        );
    }

    /**
     * The ParseException can come only from the date parsing in getNotaFiscalServico.
     */
    public static Lote getLoteEnvio() throws ParseException {
        Lote lote = new Lote();
        lote.setNumeroLote(2L);
        // Set to 1 to match the single nota added below. The totals of 1.40 and 0.00 equal that
        // nota's one item (base 1.40, deduction 0.00), so the lote header and its notes agree.
        lote.setQuantidadeRps(1L);
        // getPrestador builds a new instance, so the lote and the nota each hold their own equal
        // prestador rather than a shared one.
        lote.setPrestador(MokcsProvedorMaringa.getPrestador());
        lote.setValorTotalBaseCalculo(new BigDecimal("1.40"));
        lote.setValorTotalServicos(new BigDecimal("1.40"));
        lote.setValorTotalDescontos(new BigDecimal("0.00"));

        List<NotaFiscalServico> notas = Lists.newArrayList();
        notas.add(
                MokcsProvedorMaringa.getNotaFiscalServico()
        );
        lote.setNotaFiscalServico(notas);

        return lote;
    }

    private static ApiTecnoSpeedConfig getApiTecnoSpeedConfig() throws NullConfigTecnoSpeedException {
        return new ApiTecnoSpeedConfig(
                AmbienteNFSeEnum.HOMOLOGACAO,
                "PR",
                "admin",
                "<PASSWORD>",
                "11222333000181",
                getMunicipio(),
                1
        );
    }

    private static NotaFiscalServico getNotaFiscalServico() throws ParseException {
        NotaFiscalServico nfs = new NotaFiscalServico();
        nfs.setNumeroRps(2L);
        nfs.setSerieRps("1");
        // SimpleDateFormat parses with the default time zone, so the resulting Date instant
        // depends on the machine running the tests.
        nfs.setDataEmissaoRps(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").parse("21/08/2019 11:29:19"));
        nfs.setTipoTributacao(TipoTributacaoEnum.TRIBUTADO_MUNICIPIO);
        nfs.setExigibilidadeIss(ExigibilidadeISSEnum.EXIGIVEL);
        nfs.setIncetivadorCultural(false);
        nfs.setIncentivoFiscal(false);
        nfs.setIssRetido(false);
        nfs.setPrestador(MokcsProvedorMaringa.getPrestador());
        nfs.setTomador(MokcsProvedorMaringa.getTomador());

        List<IItemNotaServico> servicos = Lists.newArrayList();
        servicos.add(MokcsProvedorMaringa.getItemNotaServico());
        nfs.setItemServico(servicos);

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
        // The net value equals the item's 1.40 because every retained value above is 0.00.
        nfs.setValorLiquidoRps(new BigDecimal("1.40"));

        return nfs;
    }

    private static ItemNotaServico getItemNotaServico() {
        ItemNotaServico itemServico = new ItemNotaServico();
        itemServico.setDescricaoServico("DESLOCAMENTO");
        // With base 1.40 and rate 2.00, ISS is 1.40 × 2.00 / 100 = 0.028, which matches the 0.03
        // set below once rounded to two places.
        itemServico.setAliquota(new BigDecimal("2.00"));
        itemServico.setValorServicoLiquido(new BigDecimal("1.40"));
        itemServico.setValorBaseCalculo(new BigDecimal("1.40"));
        itemServico.setValorServicoLiquido(new BigDecimal("1.40"));
        itemServico.setValorIss(new BigDecimal("0.03"));
        itemServico.setValorDeducao(new BigDecimal("0.00"));
        itemServico.setJustificativaDeducao(null);
        itemServico.setServico(
                getServico()
        );

        return itemServico;
    }

    /**
     * Only the service code "14" and the sub-code "01" carry values; the alternate code fields are
     * set to null explicitly.
     */
    private static ServicoMock getServico() {
        ServicoMock servico = new ServicoMock();
        servico.setCodigoServicoNfse("14");
        servico.setCodigoSubServicoNfse("01");
        servico.setDescricao("DESLOCAMENTO");
        servico.setCodigoServicoSaoPaulo(null);
        servico.setCodigoAtividade(null);
        return servico;
    }

    private static EntidadeMock getPrestador() {
        EntidadeMock prestador = new EntidadeMock();

        prestador.setRazaoSocial("EMPRESA PRESTADORA EXEMPLO");
        prestador.setNomeFantasia("PRESTADORA EXEMPLO");
        prestador.setCpfCnpj("11222333000181");
        prestador.setInscricaoMunicipal("100000");
        prestador.setInscricaoEstadual("1000000000");
        prestador.setCep("87000000");
        prestador.setEndereco("Rua Modelo");
        prestador.setNumero("100");
        prestador.setComplemento("");
        prestador.setBairro("Laranjeiras");
        prestador.setMunicipio(getMunicipio());
        prestador.setEmail(null);
        prestador.setTelefone("44900000000");

        return prestador;
    }

    /**
     * Differs from the prestador in having a null inscricao municipal and a non-null email.
     */
    private static EntidadeMock getTomador() {
        EntidadeMock tomador = new EntidadeMock();

        tomador.setRazaoSocial("EMPRESA TOMADORA EXEMPLO");
        tomador.setNomeFantasia("EMPRESA TOMADORA EXEMPLO");
        tomador.setCpfCnpj("44555666000199");
        tomador.setInscricaoMunicipal(null);
        tomador.setInscricaoEstadual("2000000000");
        tomador.setCep("87000001");
        tomador.setEndereco("Rua Teste");
        tomador.setNumero("200");
        tomador.setComplemento("");
        tomador.setBairro("Zona 07");
        tomador.setMunicipio(getMunicipio());
        tomador.setEmail("contato@tomador.example");
        tomador.setTelefone("4430000000");

        return tomador;
    }

    /**
     * Called for the API config, the prestador and the tomador, and each call returns a separate
     * municipio with its own estado and PaisMock.
     */
    private static MunicipioMock getMunicipio() {
        MunicipioMock municipio = new MunicipioMock();
        municipio.setId(4115200L);
        municipio.setNome("Maringá");
        municipio.setEstado(getEstado());
        municipio.setMunicipioSiglaEstado("MaringaPR");
        return municipio;
    }

    private static EstadoMock getEstado() {
        EstadoMock estado = new EstadoMock();
        estado.setId(41L);
        estado.setNome("Paraná");
        estado.setSigla("PR");
        estado.setPais(new PaisMock());
        return estado;
    }

}
