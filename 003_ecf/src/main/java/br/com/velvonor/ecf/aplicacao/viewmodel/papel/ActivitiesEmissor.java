/*
 * Builds the list of activity IDs for the EMISSOR system by walking its menus in the order they
 * appear. getIdsActivities calls one method per top-level menu. Each of those either requests
 * single entries through inherited setActivity methods or splits into submenu methods, so control
 * fans out into a tree that mirrors the menu layout. Every branch works on the lista field
 * inherited from ActivitiesPapel, and getIdsActivities returns that field. The Arquivo,
 * Transportes, NF-e, NFC-e, SAT, Backup and Ajuda menu methods are inherited, while this class
 * defines Ferramentas, Nota de compra, Vendas, Serviços, Relatórios and Configurações.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.papel;

import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Fixes the EMISSOR menu layout on top of ActivitiesPapel; getIdsActivities is the only public
 * method besides the constructor, and it is the entry point for callers.
 */
public class ActivitiesEmissor extends ActivitiesPapel
{
    /**
     * The logger is obtained for PapelViewModel, so these messages are filed under that class's
     * category and follow its log4j level, not a level set for ActivitiesEmissor.
     */
    private Logger log = Logger.getLogger(PapelViewModel.class);
    
    /**
     * Passes the Papel straight to ActivitiesPapel; no method in this class reads it.
     */
    public ActivitiesEmissor(Papel papel)
    {
        super(papel);
    }
    
    @Override
    public List<String> getIdsActivities()
    {
        this.log.info("Buscando as activities do sistema EMISSOR...");
        
        // The calls run top to bottom in menu order, and List.add appends, so IDs added directly
        // by a later menu come after those of earlier menus.
        this.setIDsActivitiesMenuArquivo();
        this.setIDsActivitiesMenuFerramentas();
        this.setIDsActivitiesMenuNotaCompra();
        this.setIDsActivitiesMenuVendas();
        this.setIDsActivitiesMenuServicos();
        this.setIDsActivitiesMenuTransportes();
        this.setIDsActivitiesMenuNFe();
        this.setIDsActivitiesMenuNFCe();
        this.setIDsActivitiesMenuSAT();
        this.setIDsActivitiesMenuRelatorios();
        this.setIDsActivitiesMenuConfiguracoes();
        this.setIDsActivitiesMenuBackup();
        this.setIDsActivitiesMenuAjuda();
        
        // Returns the lista field itself, not a copy, so a caller that changes the returned list
        // changes the object held here, and a second call runs every menu method again on that
        // same list.
        return this.lista;
    }
    
    /** MENU FERRAMENTAS */
    private void setIDsActivitiesMenuFerramentas()
    {
        this.log.debug("Buscando as activities do menu: Ferramentas");
        
        // The five submenu groups come first, and then Painel Informativo is requested directly at
        // the Ferramentas level with no submenu method of its own.
        this.setIDsActivitiesMenuFerramentasCadastrar();
        this.setIDsActivitiesMenuFerramentasReativar();
        this.setIDsActivitiesMenuFerramentasImportacao();
        this.setIDsActivitiesMenuFerramentasOperacoes();
        this.setIDsActivitiesMenuFerramentasAuditoria();
        this.setActivityFerramentaPainelInformativo();
    }
    
    private void setIDsActivitiesMenuFerramentasCadastrar()
    {
        this.log.debug("Buscando as activities do menu: Ferramentas >> Cadastrar/Editar");

        this.setActivityCadastroClienteFornecedor();
        this.setActivityCadastroProduto();
        this.setActivityCadastroServico();
        this.setActivityCadastroUnidadeMedida();
        this.setActivityCadastroEmpresa();
        this.setActivityCadastroUsuario();
        this.setActivityCadastroPapel();
        this.setActivityCadastroCertificadoDigital();
        this.setActivityCadastroTransportadores();
        this.setActivityCadastroSerie();
        this.setActivityCadastroEspecieVolume();
        this.setActivityCadastroSatFiscal();
        this.setActivityCadastroSeguradora();
        this.setActivityCadastroVeiculoCte();
        this.setActivityCadastroMotorista();
        this.setActivityCadastroTerceiro();
        this.setActivityCadastroCamposAdicionais();
        this.setActivityCadastroGrupoImpressao();
        this.setActivityCadastroContador();
        this.setActivityCadastroMoedaCotacao();
    }
    
    /**
     * Reativar mirrors Cadastrar/Editar only in part: it has no counterpart for
     * CertificadoDigital, Serie, GrupoImpressao or Contador, and it adds Equipamento, which
     * Cadastrar lacks.
     */
    private void setIDsActivitiesMenuFerramentasReativar()
    {
        this.log.debug("Buscando as activities do menu: Ferramentas >> Reativar");
        
        this.setActivityReativarClienteFornecedor();
        this.setActivityReativarProduto();
        this.setActivityReativarServico();
        this.setActivityReativarUnidadeMedida();
        this.setActivityReativarEmpresa();
        this.setActivityReativarUsuario();
        this.setActivityReativarPapel();
        this.setActivityReativarTransportador();
        this.setActivityReativarSeguradora();
        this.setActivityReativarVeiculo();
        this.setActivityReativarMotorista();
        this.setActivityReativarTerceiros();
        this.setActivityReativarEspeciesVolume();
        this.setActivityReativarSatFiscal();
        this.setActivityReativarCamposAdicionais();
        this.setActivityReativarEquipamento();
        this.setActivityReativarMoedaCotacao();
    }
    
    private void setIDsActivitiesMenuFerramentasImportacao()
    {
        this.log.debug("Buscando as activities do menu: Ferramentas >> Importação");
        
        this.setActivityImportacaoImportarTabelaIbpt();
        this.setActivityImportacaoImportarTabelaCest();
        this.setActivityImportacaoImportarParametrosNcm();
        this.setActivityImportacaoSincronizarParametrosNcm();
    }
    
    private void setIDsActivitiesMenuFerramentasOperacoes()
    {
        this.log.debug("Buscando as activities do menu: Ferramentas >> Operações");
        
        this.setActivityOperacoesSubstituicaoNcm();
        // The SPED Fiscal export is requested under Operações next to NCM substitution, not under
        // the Importação group above.
        this.setActivityExportacaoSpedFiscal();
    }
    
    private void setIDsActivitiesMenuFerramentasAuditoria()
    {
        this.log.debug("Buscando as activities do menu: Ferramentas >> Auditoria");
        
        this.setActivityFerramentaAuditoria();
        this.setActivityFerramentaControleAuditoria();
    }
    
    /** MENU NOTA COMPRA */
    private void setIDsActivitiesMenuNotaCompra()
    {
        this.log.debug("Buscando as activities do menu: Nota de compra");
        
        this.setActivityEstoqueNotaDestinadaCadastroFacil();
        this.setActivityEstoqueLancarNotaEntrada();
        this.setActivityEstoqueLancarNotaCompras();
    }
    
    /** MENU VENDAS */
    private void setIDsActivitiesMenuVendas()
    {
        this.log.debug("Buscando as activities do menu: Vendas");
        
        // Both point-of-sale variants, NFC-e and SAT, are requested here next to NF-e issuing.
        // This is separate from the dedicated NFC-e and SAT menus that getIdsActivities calls
        // later.
        this.setActivityVendasPontoDeVendaNfc();
        this.setActivityVendasPontoDeVendaSat();
        this.setActivityVendasEmitirNfe();
    }

    /** MENU SERVIÇOS */
    private void setIDsActivitiesMenuServicos()
    {
        this.log.debug("Buscando as activities do menu: Serviços");
        
        this.setActivityServicosEmitirNfse();
        this.setActivityServicosGerenciarNfse();
    }
    
    /** MENU RELATÓRIOS */
    private void setIDsActivitiesMenuRelatorios()
    {
        // Nine report groups, each with its own method. Vendas, Serviços, Produtos and NF-e hold
        // one entry apiece, Clientes holds two, and Transportes and Outros hold three each. NFC-e
        // and CF-e SAT each add their own group ID as well as their single report.
        this.log.debug("Buscando as activities do menu: Relatórios");
        
        this.setIDsActivitiesMenuRelatoriosVendas();
        this.setIDsActivitiesMenuRelatoriosServicos();
        this.setIDsActivitiesMenuRelatoriosTransportes();
        this.setIDsActivitiesMenuRelatoriosProdutos();
        this.setIDsActivitiesMenuRelatoriosNFe();
        this.setIDsActivitiesMenuRelatoriosNFCe();
        this.setIDsActivitiesMenuRelatoriosCFeSAT();
        this.setIDsActivitiesMenuRelatoriosCliente();
        this.setIDsActivitiesMenuRelatoriosOutros();
    }
    
    private void setIDsActivitiesMenuRelatoriosVendas()
    {
        this.log.debug("Buscando as activities do menu: Relatórios >> Vendas");
        
        this.setActivityRelatorioVendasVendasPorFormaPagamento();
    }
    
    private void setIDsActivitiesMenuRelatoriosServicos()
    {
        this.log.debug("Buscando as activities do menu: Relatórios >> Serviços");
        
        this.setActivityRelatorioServicosNotaFiscalServicoEmitidas();
    }
    
    private void setIDsActivitiesMenuRelatoriosTransportes()
    {
        this.log.debug("Buscando as activities do menu: Relatórios >> Transportes");
        
        this.setActivityRelatorioTransporteManifestosEmitidos();
        this.setActivityRelatorioTransporteConhecimentosEmitidos();
        this.setActivityRelatorioTransporteConhecimentosTomador();
    }
    
    private void setIDsActivitiesMenuRelatoriosProdutos()
    {
        this.log.debug("Buscando as activities do menu: Relatórios >> Produtos");
        
        this.setActivityRelatorioProdutoProdutoNaoParametrizado();
    }
    
    private void setIDsActivitiesMenuRelatoriosNFe()
    {
        this.log.debug("Buscando as activities do menu: Relatórios >> NF-e");
        
        this.setActivityRelatorioNfeNotaFiscaisEmitidas();
    }
    
    private void setIDsActivitiesMenuRelatoriosNFCe()
    {
        this.log.debug("Buscando as activities do menu: Relatórios >> NFC-e");
        
        // Unlike most report groups, this one adds its own group ID as a literal string, which
        // puts it in lista ahead of the report it contains.
        this.lista.add("br.com.velvonor.ecf.activityRelatoriosNotaConsumidor");
        this.setActivityRelatorioNfceNotaFiscaisConsumidorEmitidas();
    }
    
    private void setIDsActivitiesMenuRelatoriosCFeSAT()
    {
        this.log.debug("Buscando as activities do menu: Relatórios >> CF-e SAT");
        
        // Same pattern as the NFC-e group: the CF-e SAT group ID goes in as a literal, ahead of
        // the emitted-coupons report.
        this.lista.add("br.com.velvonor.ecf.activityRelatorioCfeSat");
        this.setActivityRelatorioCfeSatCuponsFiscaisEmitidos();
    }
    
    private void setIDsActivitiesMenuRelatoriosCliente()
    {
        this.log.debug("Buscando as activities do menu: Relatórios >> Clientes");
        
        this.setActivityRelatorioClienteClientes();
        this.setActivityRelatorioClienteAniversariante();
    }
    
    private void setIDsActivitiesMenuRelatoriosOutros()
    {
        this.log.debug("Buscando as activities do menu: Relatórios >> Outros");
        
        this.setActivityRelatorioOutrosNotasInutilizacao();
        this.setActivityRelatorioOutrosUsuarioAtivo();
        this.setActivityRelatorioOutrosParametrosEmpresa();
    }
    
    /** MENU CONFIGURAÇÕES */
    private void setIDsActivitiesMenuConfiguracoes()
    {
        this.log.debug("Buscando as activities do menu: Configurações");
        
        this.setActivityConfiguracoesAlterarSenha();
        this.setActivityConfiguracoesBarraFerramentas();
        this.setActivityConfiguracoesPreferencias();
        
        // Parametrizações is nested between Preferências and the module and trial-period entries,
        // so its nine entries are requested between those; moving this call changes that order.
        this.setIDsActivitiesMenuParamertizacoes();
        
        this.setActivityConfiguracoesParametroModulo();
        this.setActivityConfiguracoesPeriodoTeste();
    }
    
    private void setIDsActivitiesMenuParamertizacoes()
    {
        this.log.debug("Buscando as activities do menu: Configurações >> Parametrizações");
        
        this.setActivityConfiguracoesParametrosParametroEmpresa();
        this.setActivityConfiguracoesParametrosParametrosNCM();
        this.setActivityConfiguracoesParametrosParametrosImpostosNfse();
        this.setActivityConfiguracoesParametrosParametrosProduto();
        this.setActivityConfiguracoesParametrosParametroCadastros();
        this.setActivityConfiguracoesParametrosParametroImpressao();
        this.setActivityConfiguracoesParametrosParametroCupomFiscalSat();
        this.setActivityConfiguracoesParametrosParametroIntegracaoContabilidade();
        this.setActivityConfiguracoesParametrosParametroBackup();
    }
}
