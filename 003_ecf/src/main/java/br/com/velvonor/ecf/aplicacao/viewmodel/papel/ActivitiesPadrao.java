/*
 * Builds the list of activity ids that a Papel can be granted, walking the system menu by menu.
 * getIdsActivities is the only public entry point: it calls one private group method per top-level
 * menu in a fixed order and returns the inherited lista field. Each group method logs its menu
 * path at debug level and then calls inherited per-activity setters. Ferramentas, Financeiro,
 * Relatórios and Configurações split further into sub-menu helpers. Only the NFC-e and CF-e SAT
 * report groups call lista.add directly here; every other id comes from methods inherited through
 * ActivitiesPapel.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.papel;

import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Nothing in this class reads the Papel or keeps its own list. The Papel goes to the superclass,
 * and every helper writes into the superclass's lista, so the class only controls which inherited
 * setters run and in what order.
 */
public class ActivitiesPadrao extends ActivitiesPapel {

    /**
     * The logger is fetched for PapelViewModel.class, so every message from this class appears
     * under the PapelViewModel category and follows that category's log4j level and appenders.
     */
    private Logger log = Logger.getLogger(PapelViewModel.class);

    /**
     * Only hands the Papel to the ActivitiesPapel constructor. Any null check or use of the Papel
     * happens there.
     */
    public ActivitiesPadrao(Papel papel) {
        super(papel);
    }

    /**
     * Runs the 18 top-level menu groups in the order of the calls below and then returns lista.
     * This method does not empty lista first, so calling it again on the same instance runs every
     * setter again on top of what the field already holds. Ids that any setter adds land in the
     * order written here: for example, the Arquivo ids come before the Ferramentas ids.
     */
    public List<String> getIdsActivities() {
        // Logged at info level once per call. The group methods below log at debug level, so with
        // a level of info only this line appears.
        log.info("Buscando as activities do sistema...");

        // setIDsActivitiesMenuArquivo, along with the Transportes, NFe, SAT, Backup and Ajuda
        // group methods called further down, is not declared in this class, so it comes from
        // ActivitiesPapel or one of its ancestors.
        setIDsActivitiesMenuArquivo();
        setIDsActivitiesMenuFerramentas();
        setIDsActivitiesMenuFinanceiro();
        setIDsActivitiesMenuEstoque();
        setIDsActivitiesMenuVendas();
        setIDsActivitiesMenuDelivery();
        setIDsActivitiesMenuServicos();
        setIDsActivitiesMenuTransportes();
        setIDsActivitiesMenuNFe();
        // This is the NFC-e menu group. It is separate from the NFC-e reports, which are added
        // later by setIDsActivitiesMenuRelatoriosNFCe through the Relatórios group.
        setIDsActivitiesMenuNFCe();
        setIDsActivitiesMenuSAT();
        setIDsActivitiesMenuOrcamento();
        setIDsActivitiesMenuGourmet();
        setIDsActivitiesMenuContabil();
        // Relatórios runs after every operational menu and before Configurações, so all report ids
        // follow the menus above them in lista.
        setIDsActivitiesMenuRelatorios();
        setIDsActivitiesMenuConfiguracoes();
        setIDsActivitiesMenuBackup();
        setIDsActivitiesMenuAjuda();
        // This returns the inherited field itself rather than a copy, so a caller that changes the
        // returned list also changes the state this object and its superclass hold.
        return lista;
    }

    /**
     * Ferramentas first runs its six sub-menu helpers in menu order (Cadastrar/Editar, Reativar,
     * Importação, Exportação, Operações, Auditoria). It then calls seven single-activity setters
     * that sit directly under the Ferramentas menu.
     */
    private void setIDsActivitiesMenuFerramentas() {
        log.debug("Buscando as activities do menu: Ferramentas");
        setIDsActivitiesMenuFerramentasCadastrar();
        setIDsActivitiesMenuFerramentasReativar();
        setIDsActivitiesMenuFerramentasImportacao();
        setIDsActivitiesMenuFerramentasExportacao();
        setIDsActivitiesMenuFerramentasOperacoes();
        setIDsActivitiesMenuFerramentasAuditoria();

        // These setters are not nested in a sub-menu helper. Their ids follow all six sub-menus,
        // starting with contact registration and ending with the manager panel.
        setActivityFerramentaRegistroContato();
        setActivityFerramentaCompromissos();
        setActivityFerramentaImpressaoDeEtiquetas();
        setActivityCadastroFacil();

        setActivityFerramentaIntegracaoProVendas();
        setActivityFerramentaPainelInformativo();
        setActivityFerramentaPainelDoGestor();
    }

    /**
     * Holds the Cadastrar/Editar sub-menu: 44 setters, one per registration screen, from
     * client/supplier through currency quotation. It is reached only through
     * setIDsActivitiesMenuFerramentas.
     */
    private void setIDsActivitiesMenuFerramentasCadastrar() {
        log.debug("Buscando as activities do menu: Ferramentas >> Cadastrar/Editar");
        setActivityCadastroClienteFornecedor();
        setActivityCadastroProduto();
        setActivityCadastroKitProduto();
        setActivityCadastroServico();
        setActivityCadastroDepartamento();
        setActivityCadastroSubdepartamento();
        setActivityCadastroMarca();
        setActivityCadastroOrigem();
        setActivityCadastroUnidadeMedida();
        setActivityCadastroMesas();
        setActivityCadastroCartaoConsumo();
        setActivityCadastroFuncionario();
        setActivityCadastroEmpresa();
        setActivityCadastroContador();
        setActivityCadastroUsuario();
        setActivityCadastroPapel();
        setActivityCadastroCertificadoDigital();
        setActivityCadastroTransportadores();
        setActivityCadastroSerie();
        setActivityCadastroEspecieVolume();
        setActivityCadastroMaquinaCartao();
        setActivityCadastroInformacaoNutricional();
        setActivityCadastroBalanca();
        setActivityCadastroSatFiscal();
        setActivityCadastroNatureza();
        setActivityCadastroConta();
        setActivityCadastroSeguradora();
        setActivityCadastroVeiculoCte();
        setActivityCadastroMotorista();
        setActivityCadastroTerceiro();
        setActivityCadastroTipoContato();
        setActivityCadastroEquipamentos();
        setActivityCadastroSituacoes();
        setActivityCadastroSituacaoCheque();
        setActivityCadastroCamposAdicionais();
        setActivityCadastroTabelasDePreco();
        setActivityCadastroGrupoImpressao();
        setActivityCadastroTaxaEntrega();
        setActivityCadastroEntregador();
        setActivityCadastroAdicionalProduto();
        setActivityCadastroTara();
        setActivityCadastroTipoOrdemServico();
        setActivityCadastroComponentesPizza();
        setActivityCadastroMoedaCotacao();
    }

    /**
     * Holds the Reativar sub-menu: 41 setters. Their order differs from Cadastrar/Editar (for
     * example, Marca comes after Papel here), and some entries, such as ofertas de produto and
     * grupo de receita/despesa, have no matching Cadastrar setter.
     */
    private void setIDsActivitiesMenuFerramentasReativar() {
        log.debug("Buscando as activities do menu: Ferramentas >> Reativar");
        setActivityReativarClienteFornecedor();
        setActivityReativarProduto();
        setActivityReativarAdicional();
        setActivityReativarKitProduto();
        setActivityReativarServico();
        setActivityReativarDepartamento();
        setActivityReativarSubdepartamento();
        setActivityReativarUnidadeMedida();
        setActivityReativarMesas();
        setActivityReativarCartaoConsumo();
        setActivityReativarFuncionario();
        setActivityReativarEmpresa();
        setActivityReativarUsuario();
        setActivityReativarPapel();
        setActivityReativarMarca();
        setActivityReativarOrigem();
        setActivityReativarTransportador();
        setActivityReativarEspeciesVolume();
        setActivityReativarSeguradora();
        setActivityReativarVeiculo();
        setActivityReativarMotorista();
        setActivityReativarMaquinaCartao();
        setActivityReativarNatureza();
        setActivityReativarGrupoReceitaDespesa();
        setActivityReativarConta();
        setActivityReativarInformacoesNutricionais();
        setActivityReativarBalanca();
        setActivityReativarSatFiscal();
        setActivityReativarCamposAdicionais();
        setActivityReativarSituacaoCheque();
        setActivityReativarTabelaDePreco();
        setActivityReativarTaxaEntrega();
        setActivityReativarEntregador();
        setActivityReativarAdicionalProduto();
        setActivityReativarGrupoImpressao();
        setActivityReativarTara();
        setActivityReativarTipoOrdemServico();
        setActivityReativarOfertasProduto();
        setActivityReativarCadastroComponentesPizza();
        setActivityReativarEquipamento();
        setActivityReativarMoedaCotacao();
    }

    /**
     * Holds the four import activities. These cover the IBPT and CEST tables and NCM parameter
     * import and synchronisation.
     */
    private void setIDsActivitiesMenuFerramentasImportacao() {
        log.debug("Buscando as activities do menu: Ferramentas >> Importação");
        setActivityImportacaoImportarTabelaIbpt();
        setActivityImportacaoImportarTabelaCest();
        setActivityImportacaoImportarParametrosNcm();
        setActivityImportacaoSincronizarParametrosNcm();
    }

    /**
     * Holds the four export activities. These cover scale products, recipes, nutritional
     * information and SPED Fiscal.
     */
    private void setIDsActivitiesMenuFerramentasExportacao() {
        log.debug("Buscando as activities do menu: Ferramentas >> Exportação");
        setActivityExportacaoExportarProdutosParaBalanca();
        setActivityExportacaoExportarReceituario();
        setActivityExportacaoExportarInformacoesNutricicionais();
        setActivityExportacaoSpedFiscal();
    }

    /**
     * Holds the three bulk-operation activities. These are NCM substitution, client credit and
     * product offers.
     */
    private void setIDsActivitiesMenuFerramentasOperacoes() {
        log.debug("Buscando as activities do menu: Ferramentas >> Operações");
        setActivityOperacoesSubstituicaoNcm();
        setActivityOperacoesCreditoCliente();
        setActivityOperacoesOfertaProduto();
    }

    /**
     * Holds the two audit activities. It is the last Ferramentas sub-menu to run before the direct
     * Ferramentas setters.
     */
    private void setIDsActivitiesMenuFerramentasAuditoria() {
        log.debug("Buscando as activities do menu: Ferramentas >> Auditoria");
        setActivityFerramentaAuditoria();
        setActivityFerramentaControleAuditoria();
    }

    /**
     * Financeiro mixes four sub-menu helpers with three direct setters in menu order: Caixa,
     * Boletos, Duplicatas, Contas, Movimentação bancária, Cheque, and then Vales/Salários.
     */
    private void setIDsActivitiesMenuFinanceiro() {
        log.debug("Buscando as activities do menu: Financeiro");
        setIDsActivitiesMenuFinanceiroCaixa();
        setIDsActivitiesFinanceiroBoletos();
        // This is a single activity placed between the Boletos and Contas sub-menus. Moving it
        // would change its position in lista.
        setActivityFinanceiroGerenciarDuplicatas();
        setIDsActivitiesMenuFinanceiroContas();
        setActivityFinanceiroMovimentacaoBancaria();
        setActivityFinanceiroCheque();
        setIDsActivitiesMenuFinanceiroValesSalarios();
    }

    /**
     * Holds the nine cash-register activities, from opening the register to correcting its closing
     * value. The deposit setter's name lacks the Financeiro prefix but belongs to this group.
     */
    private void setIDsActivitiesMenuFinanceiroCaixa() {
        log.debug("Buscando as activities do menu: Financeiro >> Caixa");
        setActivityFinanceiroCaixaAbrirCaixa();
        setActivityDepositarDinheiroCaixa();
        setActivityFinanceiroCaixaConectarCaixa();
        setActivityFinanceiroCaixaTransferenciaEntreCaixas();
        setActivityFinanceiroCaixaSuprimento();
        setActivityFinanceiroCaixaSangria();
        setActivityFinanceiroCaixaMovimentacoesCaixa();
        setActivityFinanceiroCaixaConferenciaMovimentacoesCaixa();
        setActivityFinanceiroCaixaCorrigirValorFechamentoCaixa();
    }

    /**
     * Holds the four boleto activities. These are generated boletos, remittance file, return file
     * and remittance history.
     */
    private void setIDsActivitiesFinanceiroBoletos() {
        log.debug("Buscando as activities do menu: Financeiro >> Boletos");
        setActivityFinanceiroBoletosGerados();
        setActivityFinanceiroArquivoRemessa();
        setActivityFinanceiroArquivoRetorno();
        setActivityFinanceiroHistoricoArquivoRemessa();
    }

    /**
     * Holds the eight Contas activities. Three of them post provisions or one-off accounts, and
     * five query accounts by state (provisioned, card, crediário, settled, cancelled).
     */
    private void setIDsActivitiesMenuFinanceiroContas() {
        log.debug("Buscando as activities do menu: Financeiro >> Contas");
        setActivityFinanceiroContaLancarProvisaoContaPagar();
        setActivityFinanceiroContaLancarProvisaoContaReceber();
        setActivityFinanceiroContaLancarContaAvulsa();
        setActivityFinanceiroContaConsultaContasProvisionadas();
        setActivityFinanceiroContaConsultaContasCartaoProvisionadas();
        setActivityFinanceiroContaConsultaContasCrediario();
        setActivityFinanceiroContaConsultaContasBaixadas();
        setActivityFinanceiroContaConsultaContasCanceladas();
    }

    /**
     * Holds the three Vales/Salários activities. It runs last in Financeiro.
     */
    private void setIDsActivitiesMenuFinanceiroValesSalarios() {
        log.debug("Buscando as activities do menu: Financeiro >> Vales/Salários");
        setActivityFinanceiroValeFuncionario();
        setActivityFinanceiroValeCompras();
        setActivityFinanceiroSalario();
    }

    /**
     * Holds the eight Estoque menu activities. These include purchase-note entry and import, stock
     * conversion, purchase orders and the total readjustment.
     */
    private void setIDsActivitiesMenuEstoque() {
        log.debug("Buscando as activities do menu: Estoque");
        setActivityEstoqueLancarNotaCompras();
        setActivityEstoqueConsultarNotasComprasLancadas();
        setActivityEstoqueImportacaoNotasCompras();
        setActivityEstoqueLancamentoProdutoAvulso();
        setActivityEstoqueConversorEstoque();
        setActivityEstoqueEstoqueDeProdutos();
        setActivityLancarPedidoCompra();
        setActivityEstoqueReajusteTotal();
    }

    /**
     * Holds the nine Vendas menu activities. Point-of-sale NFC-e and SAT come first, then NF-e
     * issuing, and then the management screens.
     */
    private void setIDsActivitiesMenuVendas() {
        log.debug("Buscando as activities do menu: Vendas");
        setActivityVendasPontoDeVendaNfc();
        setActivityVendasPontoDeVendaSat();
        setActivityVendasEmitirNfe();
        setActivityVendasAuxiliarVendas();
        setActivityVendasPedido();
        setActivityVendasGerenciarAuxiliarVendas();
        setActivityVendasGerenciarPedidos();
        setActivityVendasCondicionais();
        setActivityVendasDevolucaoTrocaProdutos();
    }

    /**
     * Holds the three Delivery activities. The third setter's name starts with Gourmet, but it is
     * called here, so its id is placed with Delivery and not with the Gourmet group.
     */
    private void setIDsActivitiesMenuDelivery() {
        log.debug("Buscando as activities do menu: Delivery");
        setActivityVendasDelivery();
        setActivityVendasGerenciarDelivery();
        setActivityGourmetControleItensConsumindoDelivery();
    }

    /**
     * Holds the six Serviços activities. The three issuing screens (NFS-e, auxiliary, service
     * order) come first, followed by their three management screens in the same order.
     */
    private void setIDsActivitiesMenuServicos() {
        log.debug("Buscando as activities do menu: Serviços");
        setActivityServicosEmitirNfse();
        setActivityServicosAuxiliarServico();
        setActivityServicosOrdemServico();
        setActivityServicosGerenciarNfse();
        setActivityServicosGerenciarAuxiliarServico();
        setActivityServicosGerenciarOrdemServico();
    }

    /**
     * Holds the two Orçamento activities. These are issuing a quote and managing quotes.
     */
    private void setIDsActivitiesMenuOrcamento() {
        log.debug("Buscando as activities do menu: Orçamento");
        setActivityOrcamentoOrcamento();
        setActivityOrcamentoGerenciarOrcamento();
    }

    /**
     * Holds the three Contábil activities. These are accounting note, accounting NF-e and the
     * auxiliary-sale converter.
     */
    private void setIDsActivitiesMenuContabil() {
        log.debug("Buscando as activities do menu: Contabil");

        setActivityContabilEmissaoNotaContabil();
        setActivityContabilEmissaoNFeContabil();
        setActivityContabilConversorAuxiliarVenda();
    }

    /**
     * Holds the six Gourmet activities. The four control screens come first, then the two query
     * screens for tables and consumption cards.
     */
    private void setIDsActivitiesMenuGourmet() {
        log.debug("Buscando as activities do menu: Gourmet");
        setActivityGourmetControleContaCliente();
        setActivityGourmetControleMesas();
        setActivityGourmetControleCartoesConsumo();
        setActivityGourmetControleItensConsumindo();
        setActivityGourmetConsultaMesas();
        setActivityGourmetConsultaCartoesConsumo();
    }

    /**
     * Relatórios only dispatches to 13 report sub-menu helpers in menu order. It calls no setter
     * directly.
     */
    private void setIDsActivitiesMenuRelatorios() {
        log.debug("Buscando as activities do menu: Relatórios");
        setIDsActivitiesMenuRelatoriosCaixa();
        setIDsActivitiesMenuRelatoriosFinanceiro();
        setIDsActivitiesMenuRelatoriosVendas();
        setIDsActivitiesMenuRelatoriosServicos();
        setIDsActivitiesMenuRelatoriosTransportes();
        setIDsActivitiesMenuRelatoriosProdutos();
        setIDsActivitiesMenuRelatoriosEstoque();
        setIDsActivitiesMenuRelatoriosNFe();
        setIDsActivitiesMenuRelatoriosNFCe();
        setIDsActivitiesMenuRelatoriosCFeSAT();
        setIDsActivitiesMenuRelatoriosCliente();
        setIDsActivitiesMenuRelatoriosOutros();
        setIDsActivitiesMenuRelatoriosGourmet();
    }

    /**
     * Holds the eight cash reports. The card-summary and Pix-summary setters run here and again in
     * setIDsActivitiesMenuRelatoriosVendas. Whether that leaves the same id in lista twice depends
     * on the inherited setters.
     */
    private void setIDsActivitiesMenuRelatoriosCaixa() {
        log.debug("Buscando as activities do menu: Relatórios >> caixa");
        setActivityRelatorioCaixaEspelhoLivroCaixa();
        setActivityRelatorioCaixaMovimentacaoCaixa();
        setActivityRelatorioCaixaConferenciaCaixa();
        setActivityRelatorioCaixaResumoCaixa();
        setActivityRelatorioCaixaSangria();
        setActivityRelatorioResumoCartoes();
        setActivityRelatorioResumoPix();
        setActivityRelatorioResumoEntradasSaidas();
    }

    /**
     * Holds the 18 financial reports. These include payable/receivable views, cheques, bank and
     * account statements, charts, the data export, the crediário settlement statement and issued
     * boletos.
     */
    private void setIDsActivitiesMenuRelatoriosFinanceiro() {
        log.debug("Buscando as activities do menu: Relatórios >> Financeiro");
        setActivityRelatorioFinanceiroContasPagarReceber();
        setActivityRelatorioFinanceiroContasPagarReceberVencidas();
        setActivityRelatorioFinanceiroContasPagarReceberVencemHoje();
        setActivityRelatorioFinanceiroContasPagasRecebidas();
        setActivityRelatorioFinanceiroContasLancadas();
        setActivityRelatorioFinanceiroContasChequesEmitidos();
        setActivityRelatorioFinanceiroContasChequesRecebidos();
        setActivityRelatorioFinanceiroContasMovimentacoesBancarias();
        setActivityRelatorioFinanceiroContasExtratoContas();
        setActivityRelatorioFinanceiroContasAuditoriaConta();
        setActivityRelatorioFinanceiroContasExtratoBancarias();
        setActivityRelatorioExportarDados();
        setActivityRelatorioFinanceiroContasRecibosEmitidos();
        setActivityRelatorioFinanceiroContasMovimentacoesFinanceiras();
        setActivityRelatorioFinanceiroContasGraficoContas();
        setActivityRelatorioFinanceiroContasGraficoFluxoPagamentosRecebimentos();
        setActivityRelatorioExtratoBaixaCrediario();
        setActivityBoletosEmitidos();
    }

    /**
     * Holds the 26 sales reports, the largest report group. It includes the product-sold report,
     * whose setter is named under Produto, and it repeats the card-summary and Pix-summary setters
     * already called in the cash reports.
     */
    private void setIDsActivitiesMenuRelatoriosVendas() {
        log.debug("Buscando as activities do menu: Relatórios >> Vendas");
        setActivityRelatorioVendasMovimentacaoVendas();
        setActivityRelatorioVendasVendasPorPeriodo();
        setActivityRelatorioVendasVendasPorVendedor();
        setActivityRelatorioVendasVendasPorFormaPagamento();
        setActivityRelatorioVendasVendasPorCliente();
        setActivityRelatorioVendasVendasDepartamento();
        setActivityRelatorioVendasVendasMarca();
        setActivityRelatorioVendasResumoVendas();
        setActivityRelatorioVendasPedidos();
        setActivityRelatorioPedidoDetalhado();
        setActivityRelatorioOrdemDeEntrega();
        setActivityRelatorioProdutoProdutoVendido();
        setActivityRelatorioVendasCondicionais();
        setActivityRelatorioVendasNotaFiscalDetalhamento();
        setActivityRelatorioTaxaEntrega();
        setActivityRelatorioVendasComissaoVendedor();
        setActivityRelatorioDeliveryEntregas();
        setActivityRelatorioGraficoComparativoVendas();
        setActivityRelatorioResumoVales();
        setActivityRelatorioResumoCartoes();
        setActivityRelatorioResumoPix();
        setActivityRelatorioTaxaServico();
        setActivityRelatorioVendasFornecedor();
        setActivityRelatorioTaxaEntregaVendas();
        setActivityRelatorioRecebimentoPorFormaPagamento();
        setActivityRelatorioDevolucoesTrocasProdutos();
    }

    /**
     * Holds the ten service reports. These cover NFS-e, service orders, equipment, period,
     * responsible person, ranking, commission and summary.
     */
    private void setIDsActivitiesMenuRelatoriosServicos() {
        log.debug("Buscando as activities do menu: Relatórios >> Serviços");
        setActivityRelatorioServicosNotaFiscalServicoEmitidas();
        setActivityRelatorioServicosAuxiliarServico();
        setActivityRelatorioServicosOrdemServico();
        setActivityRelatorioServicosOrdemServicoDetalhado();
        setActivityRelatorioServicosEquipamento();
        setActivityRelatorioServicosServicosPeriodo();
        setActivityRelatorioServicosServicosResponsavel();
        setActivityRelatorioRankingServico();
        setActivityRelatorioComissaoServico();
        setActivityRelatorioServicoResumoServico();
    }

    /**
     * Holds the five transport reports. These are manifests and transport documents by issue,
     * user, tomador and CST.
     */
    private void setIDsActivitiesMenuRelatoriosTransportes() {
        log.debug("Buscando as activities do menu: Relatórios >> Transportes");
        setActivityRelatorioTransporteManifestosEmitidos();
        setActivityRelatorioTransporteConhecimentosEmitidos();
        setActivityRelatorioTransporteConhecimentosUsuario();
        setActivityRelatorioTransporteConhecimentosTomador();
        setActivityRelatorioTransporteConhecimentosCst();
    }

    /**
     * Holds the 14 product reports. These include stock alerts, validity, price tables, cost and
     * profit, offers, purchase-price history, ranking and sales projection.
     */
    private void setIDsActivitiesMenuRelatoriosProdutos() {
        log.debug("Buscando as activities do menu: Relatórios >> Produtos");
        setActivityRelatorioProdutoProdutoNaoParametrizado();
        setActivityRelatorioProdutosPorLote();
        setActivityRelatorioProdutoProdutoQuantidadeNegativa();
        setActivityRelatorioProdutoProdutoAbaixoMinimo();
        setActivityRelatorioProdutoProdutoValidade();
        setActivityRelatorioProdutoControleValidade();
        setActivityRelatorioProdutoInertes();
        setActivityRelatorioProdutoTabelaPreco();
        setActivityRelatorioProdutoProdutoCustoLucro();
        setActivityRelatorioProdutoProdutoOferta();
        setActivityRelatorioProdutoHistoricoPrecoCompra();
        setActivityRelatorioProdutoRankingProdutoVendido();
        setActivityRelatorioMediaProjecaoVendas();
        setActivityRelatorioOfertaProdutos();
    }

    /**
     * Holds seven stock reports. The last one, setActivityPermissaoEstoqueComCusto, is a
     * permission rather than a report, so its id sits among the report ids.
     */
    private void setIDsActivitiesMenuRelatoriosEstoque() {
        log.debug("Buscando as activities do menu: Relatórios >> Estoque");
        setActivityRelatorioEstoqueEstoqueProdutos();
        setActivityRelatorioEstoqueMovimentacaoEstoque();
        setActivityRelatorioEstoqueMovimentacaoEstoqueAlteracoesManuais();
        setActivityRelatorioEstoqueAuditoriaProduto();
        setActivityRelatorioRegistroInventario();
        setActivityRelatorioProdutosReservados();
        setActivityPermissaoEstoqueComCusto();
    }

    /**
     * Holds the nine NF-e reports. These cover issued notes by user, seller and client,
     * duplicates, and ICMS and PIS/COFINS apportionment.
     */
    private void setIDsActivitiesMenuRelatoriosNFe() {
        log.debug("Buscando as activities do menu: Relatórios >> NF-e");
        setActivityRelatorioNfeNotaFiscaisEmitidas();
        setActivityRelatorioNfeNotaFiscaisUsuario();
        setActivityRelatorioNfeNotaFiscaisVendedor();
        setActivityRelatorioNfeNotaFiscaisClienteAnalitico();
        setActivityRelatorioNfeNotaFiscaisClienteSintetico();
        setActivityRelatorioNfeDuplicatasPagas();
        setActivityRelatorioNfeDuplicatasVencidas();
        setActivityRelatorioNfeNotaFiscaisApuracaoIcms();
        setActivityRelatorioNfeNotaFiscaisApuracaoPisCofins();
    }

    /**
     * Holds the NFC-e reports. The report-menu id is added before its seven report setters, so the
     * menu entry always precedes its children in lista.
     */
    private void setIDsActivitiesMenuRelatoriosNFCe() {
        log.debug("Buscando as activities do menu: Relatórios >> NFC-e");
        // This literal is added directly rather than through an inherited setter, and it is one of
        // only two places in this class that write to lista themselves.
        lista.add("br.com.velvonor.ecf.activityRelatoriosNotaConsumidor");
        setActivityRelatorioNfceNotaFiscaisConsumidorEmitidas();
        setActivityRelatorioNfceNotaFiscaisConsumidorVendedor();
        setActivityRelatorioNfceNotaFiscaisConsumidorClienteAnalitico();
        setActivityRelatorioNfceNotaFiscaisConsumidorClienteSintetico();
        setActivityRelatorioNfceNotaFiscaisConsumidorApuracaoIcms();
        setActivityRelatorioNfceNotaFiscaisConsumidorApuracaoPisCofins();
        setActivityRelatorioNfceNotaFiscaisConsumidorTributacaoMonifasica();
    }

    /**
     * Holds the CF-e SAT reports. It uses the same pattern as NFC-e: the menu id is added first,
     * then three coupon reports.
     */
    private void setIDsActivitiesMenuRelatoriosCFeSAT() {
        log.debug("Buscando as activities do menu: Relatórios >> CF-e SAT");
        // This is the second direct write to lista in this class. Each call to getIdsActivities
        // adds this literal once through this line.
        lista.add("br.com.velvonor.ecf.activityRelatorioCfeSat");
        setActivityRelatorioCfeSatCuponsFiscaisEmitidos();
        setActivityRelatorioCfeSatCuponsFiscaisApuracaoIcms();
        setActivityRelatorioCfeSatCuponsFiscaisApuracaoPisCofins();
    }

    /**
     * Holds the six client reports. These cover listings, client cards, ranking, delinquency,
     * birthdays and inactive clients.
     */
    private void setIDsActivitiesMenuRelatoriosCliente() {
        log.debug("Buscando as activities do menu: Relatórios >> Clientes");
        setActivityRelatorioClienteClientes();
        setActivityRelatorioClienteFichaClientes();
        setActivityRelatorioClienteRankClientes();
        setActivityRelatorioClienteInadimplencia();
        setActivityRelatorioClienteAniversariante();
        setActivityRelatorioClientesInertes();
    }

    /**
     * Holds the ten miscellaneous reports. These include unused note numbers, purchase and
     * destined notes, the income statement, quotes, active users, company parameters, NCM,
     * appointments and a product price-table report.
     */
    private void setIDsActivitiesMenuRelatoriosOutros() {
        log.debug("Buscando as activities do menu: Relatórios >> Outros");
        setActivityRelatorioOutrosNotasInutilizacao();
        setActivityRelatorioOutrosNotaCompraPeriodo();
        setActivityRelatorioOutrosNotaDestinadasPeriodo();
        setActivityRelatorioOutrosDemonstrativoResultadoExercicio();
        setActivityRelatorioOutrosOrcamentos();
        setActivityRelatorioOutrosUsuarioAtivo();
        setActivityRelatorioOutrosParametrosEmpresa();
        setActivityRelatorioNCMProduto();
        setActivityRelatorioCompromissos();
        setActivityRelatorioProdutoTabelaDePreco();
    }

    /**
     * Holds the three Gourmet reports. It is the last Relatórios sub-menu, so these ids end the
     * report section of lista.
     */
    private void setIDsActivitiesMenuRelatoriosGourmet() {
        log.debug("Buscando as activities do menu: Relatórios >> Gourmet");
        setActivityRelatorioContaGourmetCanceladosFinalizados();
        setActivityRelatorioAnaliseTempoMedioPreparoItemGourmet();
        setActivityRelatorioCancelamentoItensCliente();
    }

    /**
     * Configurações runs three direct setters, then the Parametrizações helper, then two more
     * setters. The parameter ids therefore fall between Preferências and Parâmetro de módulo.
     */
    private void setIDsActivitiesMenuConfiguracoes() {
        log.debug("Buscando as activities do menu: Configurações");
        setActivityConfiguracoesAlterarSenha();
        setActivityConfiguracoesBarraFerramentas();
        setActivityConfiguracoesPreferencias();
        // The name is spelled Paramertizacoes. It is called only from here.
        setIDsActivitiesMenuParamertizacoes();

        // These two run after the whole Parametrizações sub-menu, so their ids come after the
        // parameter ids in lista.
        setActivityConfiguracoesParametroModulo();
        setActivityConfiguracoesPeriodoTeste();
    }

    /**
     * Runs 18 setter calls for the parameter screens, from company parameters through backup.
     * setActivityRelatorioVendasFornecedor is called twice here and once more in the sales
     * reports, so any id it adds is added on each of those calls, unless the inherited setter or
     * lista skips repeats.
     */
    private void setIDsActivitiesMenuParamertizacoes() {
        log.debug("Buscando as activities do menu: Configurações >> Parametrizações");
        setActivityConfiguracoesParametrosParametroEmpresa();
        setActivityConfiguracoesParametrosParametrosNCM();
        setActivityConfiguracoesParametrosParametrosImpostosNfse();
        setActivityConfiguracoesParametrosParametrosProduto();
        setActivityConfiguracoesParametrosParametroOrdemServico();
        setActivityConfiguracoesParametrosParametroCadastros();
        setActivityConfiguracoesParametrosParametroFormaPagamento();
        setActivityConfiguracoesParametrosParametroImpressao();
        setActivityConfiguracoesParametrosParametroCupomFiscalSat();
        setActivityConfiguracoesParametrosParametroIntegracaoContabilidade();
        setActivityConfiguracoesParametrosParametroSaldoInicialConta();
        setActivityConfiguracoesParametroFechamentoCaixa();
        setActivityConfiguracoesParametroOrcamento();
        setActivityConfiguracoesParametroGourmet();
        // This setter also runs at the end of the method and in
        // setIDsActivitiesMenuRelatoriosVendas.
        setActivityRelatorioVendasFornecedor();
        setActivityConfiguracoesParametrosParametroBoleto();
        setActivityConfiguracoesParametrosParametroBackup();
        // This is the last call of the Configurações walk. After it returns, getIdsActivities goes
        // on to the Backup and Ajuda menus.
        setActivityRelatorioVendasFornecedor();
    }
}
