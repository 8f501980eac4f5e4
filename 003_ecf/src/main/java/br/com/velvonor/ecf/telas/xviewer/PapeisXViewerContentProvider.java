/*
 * Supplies a JFace tree viewer with a three-level permission tree: the viewer input is a list of
 * Papel roles, each role expands into titled menu groups, and each group expands into leaf rows
 * that pair the role with an attribute name and a display title. getElements turns the input list
 * into the top-level roles. getChildren builds the whole group list for a role anew on every call,
 * and for a group returns the rows it was built with. hasChildren answers by type, so only leaf
 * rows are unexpandable. The group list built last is kept in the static field telas, which every
 * provider instance shares and which each role expansion replaces.
 */
package br.com.velvonor.ecf.telas.xviewer;

import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider whose hierarchy runs only downward: roles, then groups, then rows. Groups
 * and rows are plain inner-class objects built here, so a viewer using this provider also needs
 * label and cell code that understands Menus and SubRows. getParent gives no way back up, so any
 * viewer feature that asks for an element's parent gets null for every element.
 */
public class PapeisXViewerContentProvider implements ITreeContentProvider {

	/**
	 * Holds the groups from the most recent expansion of a Papel. Because it is static, every
	 * instance of this provider shares it, and each getChildren call on any role overwrites it.
	 * After expanding role A and then role B, it holds only B's groups. It is protected, so
	 * same-package classes and subclasses can read it.
	 */
	protected static List<Menus> telas = Lists.newArrayList();
	/**
	 * Zero-length result that getChildren returns for any element it does not recognize. A single
	 * shared instance is enough because an empty array has no slots to change.
	 */
	private static final Object[] EMPTY_ARRAY = new Object[0];

	/**
	 * Labels for the top-level groups, passed as the Menus title. They are display text only and
	 * play no part in finding a group, which getChildren does by object type, not by title.
	 */
	private static final String FERRAMENTAS = "Menu Ferramentas";
	private static final String FINANCEIRO = "Menu Financeiro";
	private static final String ESTOQUE = "Menu Estoque";
	private static final String VENDA = "Menu Venda";
	private static final String DELIVERY = "Menu Delivery";
	private static final String SERVICO = "Menu Serviço";
	private static final String TRANSPORTE = "Menu Transporte";
	private static final String NFE = "Menu NF-e";
	private static final String NFCE = "Menu NFC-e";
	private static final String SAT = "Menu SAT";
	private static final String GOURMET = "Menu Gourmet";
	private static final String ORCAMENTO = "Menu Orçamento";
	private static final String CONTABIL = "Menu Contábil";
	private static final String RELATORIO = "Menu Relatório";
	private static final String CONFIGURACOES = "Menu Configurações";
	private static final String BACKUP = "Menu Backup";
	private static final String AJUDA = "Menu Ajuda";
	private static final String DASHBOARD = "Menu Dashboard";
	private static final String PAINEL = "Menu Painel do Gestor";


	/**
	 * Nothing to release: the provider opens no resources and keeps no per-viewer state apart from
	 * the static telas, which survives disposal and is simply replaced on the next expansion.
	 */
	@Override
	public void dispose() {

	}

	/**
	 * Input changes need no handling because nothing here is cached per input. The viewer calls
	 * getElements again for the new input, and groups are rebuilt whenever a role is expanded.
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	/**
	 * The input must be a List of Papel. The unchecked cast succeeds for any List, so elements of
	 * another type reach the tree as roots and get hasChildren true. A non-List input fails with
	 * ClassCastException. A null input passes the cast and then fails at toArray with
	 * NullPointerException. An empty list yields an empty tree.
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		List<Papel> papeis = (List<Papel>) inputElement;
		// toArray returns a new array that the list keeps no reference to, so later changes to the
		// caller's list reach the tree only when the viewer asks again.
		return papeis.toArray();

	}

	/**
	 * Picks the children by the runtime type of the parent, checked in this order. A raw Object[]
	 * is returned as is, and a Collection is copied to an array. A Papel gets a freshly built list
	 * of groups, and a Menus gets its rows. Anything else, including a SubRows leaf, gets the
	 * empty array. instanceof is false for null, so a null parent also ends in EMPTY_ARRAY rather
	 * than an exception.
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		// Returns the very same array object, not a copy, so whoever writes into the result writes
		// into the parent array too.
		if (parentElement instanceof Object[])
			return (Object[]) parentElement;
		if (parentElement instanceof Collection<?>)
			return ((Collection<?>) parentElement).toArray();
		// Every expansion of a role constructs all groups and rows again, so repeated expansions
		// produce new objects. SubRows still compare equal by value across rebuilds. Menus do not,
		// since they keep Object identity equality.
		if (parentElement instanceof Papel) {
			// Every row created below receives this same role reference, so each row knows which
			// Papel its attribute belongs to without looking up the tree through getParent.
			Papel p = (Papel) parentElement;
			// Assigns a new list instead of clearing the old one. An array already returned from
			// an earlier call is a separate copy either way, but a reference to the previous list
			// obtained through telas keeps the earlier groups intact.
			telas = Lists.newArrayList();
			// Each SubRows pairs the role with an attribute name and the label shown in the tree.
			// Rows appear in the order they are added, which is not strictly alphabetical here:
			// Auditoria follows Produtos. The attribute string is stored exactly as written and is
			// not checked against Papel at this point.
			List<SubRows> attsFerramentas = Lists.newArrayList();
			attsFerramentas.add(new SubRows(p, "permissaoCreditoCliente", "Adiantamentos/créditos"));
			attsFerramentas.add(new SubRows(p, "permissaoAdicionalProduto", "Adicionais/Opcionais"));
			attsFerramentas.add(new SubRows(p, "permissaoBalanca", "Balanças"));
			attsFerramentas.add(new SubRows(p, "permissaoCadastroFacilProduto", "Cadastro fácil de produto"));
			attsFerramentas.add(new SubRows(p, "lancarCamposAdicionais", "Campos adicionais"));
			attsFerramentas.add(new SubRows(p, "permissaoCartaoConsumo", "Cartões de consumo"));
			attsFerramentas.add(new SubRows(p, "lancarCertificado", "Certificados digitais"));
			attsFerramentas.add(new SubRows(p, "permissaoClienteFornecedor", "Clientes/Fornecedores"));
			attsFerramentas.add(new SubRows(p, "permissaoComponentesPizza", "Componentes de pizza"));
			attsFerramentas.add(new SubRows(p, "permissaoAgendaCompromisso", "Compromissos"));
			attsFerramentas.add(new SubRows(p, "lancarContador", "Contador"));
			attsFerramentas.add(new SubRows(p, "permissaoConta", "Contas"));
			attsFerramentas.add(new SubRows(p, "permissaoDepartamento", "Departamentos"));
			attsFerramentas.add(new SubRows(p, "edicaoProduto", "Editar produtos"));
			attsFerramentas.add(new SubRows(p, "lancarEmpresas", "Empresas"));
			attsFerramentas.add(new SubRows(p, "permissaoEntregador", "Entregadores"));
			attsFerramentas.add(new SubRows(p, "permissaoEquipamento", "Equipamentos"));
			attsFerramentas.add(new SubRows(p, "lancarEspeciesVolume", "Espécies de volume"));
			attsFerramentas.add(new SubRows(p, "exportacaoInformacoesNutricionaisBalanca",
					"Exportação informações nutricionais para balança"));
			attsFerramentas.add(new SubRows(p, "exportacaoArquivoBalanca", "Exportação produto para balança"));
			attsFerramentas.add(new SubRows(p, "exportacaoReceituario", "Exportação de receituário"));
			attsFerramentas.add(new SubRows(p, "permissaoFuncionarios", "Funcionários"));
			attsFerramentas.add(new SubRows(p, "permissaoGrupoImpressao", "Grupo de impressão"));
			attsFerramentas.add(new SubRows(p, "importarParametrosNCM", "Importar parâmetros de NCM"));
			attsFerramentas.add(new SubRows(p, "sincronizarParametrosNCM", "Sincronizar parâmetros de NCM"));
			attsFerramentas.add(new SubRows(p, "importarTabelaCEST", "Importar tabela CEST"));
			attsFerramentas.add(new SubRows(p, "importarTabelaIBPT", "Importar tabela IBPT"));
			attsFerramentas.add(new SubRows(p, "permissaoEmitirEtiquetas", "Impressão de etiquetas"));
			attsFerramentas.add(new SubRows(p, "permissaoInformacaoNutricional", "Informações nutricionais"));
			attsFerramentas.add(new SubRows(p, "permissaoKitProduto", "Kit de produto"));
			attsFerramentas.add(new SubRows(p, "cadastroMaquinaCartao", "Máquinas de cartão"));
			attsFerramentas.add(new SubRows(p, "permissaoMarca", "Marcas"));
			attsFerramentas.add(new SubRows(p, "permissaoOrigem", "Origens"));
			attsFerramentas.add(new SubRows(p, "lancarMotorista", "Motoristas"));
			attsFerramentas.add(new SubRows(p, "permissaoPainelInformativo", "Painel informativo"));
			attsFerramentas.add(new SubRows(p, "permissaoPainelDoGestor", "Painel do gestor"));
			attsFerramentas.add(new SubRows(p, "lancarPapel", "Papéis"));
			attsFerramentas.add(new SubRows(p, "permissaoNatureza", "Plano de contas"));
			attsFerramentas.add(new SubRows(p, "lancarProdutosDisponiveis", "Produtos"));
			attsFerramentas.add(new SubRows(p, "permissaoAuditoria", "Auditoria"));
			attsFerramentas.add(new SubRows(p, "permissaoOfertaProdutos", "Oferta de produtos"));
			attsFerramentas.add(new SubRows(p, "permissaoControleAuditoria", "Controle Auditoria"));
			attsFerramentas.add(new SubRows(p, "permissaoLancarTara", "Taras"));
			attsFerramentas.add(new SubRows(p, "lancarTipoOrdemServico", "Tipo de ordem de serviço"));
			attsFerramentas.add(new SubRows(p, "permissaoIntegracaoProVendas", "Integração Pró-Vendas"));
			attsFerramentas.add(new SubRows(p, "permissaoCotacaoMoeda", "Cotação/Moeda"));
			attsFerramentas.add(new SubRows(p, "permissaoVisualizarClientes", "Permitir visualização de clientes"));
			attsFerramentas
					.add(new SubRows(p, "permissaoVisualizarFornecedores", "Permitir visualização de fornecedores"));
			attsFerramentas.add(new SubRows(p, "permissaoVisualizarClientesFornecedores",
					"Permitir visualização de cliente/fornecedor"));
			// Reactivation entries form their own block after the plain entries. Each has an
			// attribute separate from the entry for the matching screen, so permission for a
			// screen and permission to reactivate its records are granted independently.
			attsFerramentas.add(new SubRows(p, "reativarAdicionalProduto", "Reativar adicionais/opcionais"));
			attsFerramentas.add(new SubRows(p, "reativarBalancas", "Reativar balanças"));
			attsFerramentas.add(new SubRows(p, "reativarCamposAdicionais", "Reativar campos adicionais"));
			attsFerramentas.add(new SubRows(p, "reativarCartaoConsumo", "Reativar cartões de consumo"));
			attsFerramentas.add(new SubRows(p, "reativarClienteFornecedor", "Reativar clientes/fornecedores"));
			// Attribute names do not always follow the label's wording. The pizza-components
			// reactivation row uses permissaoComponentesPizzaDesativados, so names must be copied
			// as written rather than derived from the title.
			attsFerramentas.add(
					new SubRows(p, "permissaoComponentesPizzaDesativados", "Reativar componentes de pizza"));
			attsFerramentas.add(new SubRows(p, "reativarConta", "Reativar conta"));
			attsFerramentas.add(new SubRows(p, "reativarDepartamentos", "Reativar departamentos"));
			attsFerramentas.add(new SubRows(p, "reativarEmpresas", "Reativar empresas"));
			attsFerramentas.add(new SubRows(p, "reativarEntregador", "Reativar entregadores"));
			attsFerramentas.add(new SubRows(p, "reativarEquipamento", "Reativar equipamento"));
			attsFerramentas.add(new SubRows(p, "reativarEspeciesVolume", "Reativar espécies volume"));
			attsFerramentas.add(new SubRows(p, "reativarMotorista", "Reativar motorista"));
			attsFerramentas.add(new SubRows(p, "reativarFuncionarios", "Reativar funcionários"));
			attsFerramentas.add(new SubRows(p, "reativarGrupoImpressao", "Reativar grupo de impressão"));
			attsFerramentas.add(new SubRows(p, "reativarGrupoReceitaDespesa", "Reativar grupo receita/despesa"));
			attsFerramentas.add(new SubRows(p, "reativarInformacaoNutricional", "Reativar informações nutricionais"));
			attsFerramentas.add(new SubRows(p, "permissaoReativarKitProdutos", "Reativar kit de produto"));
			attsFerramentas.add(new SubRows(p, "reativarMaquinaCartao", "Reativar máquinas de cartão"));
			attsFerramentas.add(new SubRows(p, "reativarMarca", "Reativar marcas"));
			attsFerramentas.add(new SubRows(p, "reativarMesa", "Reativar mesas"));
			attsFerramentas.add(new SubRows(p, "reativarOrigem", "Reativar origens"));
			attsFerramentas.add(new SubRows(p, "reativarNatureza", "Reativar naturezas"));
			attsFerramentas.add(new SubRows(p, "reativarPapel", "Reativar papéis"));
			attsFerramentas.add(new SubRows(p, "permissaoReativarProdutos", "Reativar produtos"));
			attsFerramentas.add(new SubRows(p, "reativarSatFiscal", "Reativar SAT fiscais"));
			attsFerramentas.add(new SubRows(p, "reativarSeguradora", "Reativar seguradoras"));
			attsFerramentas.add(new SubRows(p, "reativarServicos", "Reativar serviços"));
			attsFerramentas.add(new SubRows(p, "reativarSituacoesCheque", "Reativar situação de cheque"));
			attsFerramentas.add(new SubRows(p, "reativarSubdepartamentos", "Reativar subdepartamentos"));
			attsFerramentas.add(new SubRows(p, "reativarTabelasPreco", "Reativar tabelas de preço"));
			attsFerramentas.add(new SubRows(p, "reativarTaxaEntrega", "Reativar taxas de entrega"));
			attsFerramentas.add(new SubRows(p, "reativarTransportadores", "Reativar transportadores"));
			attsFerramentas.add(new SubRows(p, "reativarUnidadeMedida", "Reativar unidades de medida"));
			attsFerramentas.add(new SubRows(p, "reativarUsuarios", "Reativar usuários"));
			attsFerramentas.add(new SubRows(p, "reativarVeiculoCte", "Reativar veículos"));
			attsFerramentas.add(new SubRows(p, "permissaoReativarTara", "Reativar taras"));
			attsFerramentas.add(new SubRows(p, "reativarTipoOrdemServico", "Reativar tipo de ordem de serviço"));
			attsFerramentas.add(new SubRows(p, "registroContatos", "Registro de contatos"));
			attsFerramentas.add(new SubRows(p, "permissaoSatFiscal", "SAT fiscais"));
			attsFerramentas.add(new SubRows(p, "permissaoSeguradora", "Seguradoras"));
			attsFerramentas.add(new SubRows(p, "permissaoCadastrarSerie", "Séries"));
			attsFerramentas.add(new SubRows(p, "permissaoServico", "Serviços"));
			attsFerramentas.add(new SubRows(p, "permissaoSituacoes", "Situações"));
			attsFerramentas.add(new SubRows(p, "permissaoSituacoesCheque", "Situações de cheque"));
			attsFerramentas.add(new SubRows(p, "permissaoSubdepartamento", "Subdepartamentos"));
			attsFerramentas.add(new SubRows(p, "permissaoSubstituicaoNCM", "Substituição de NCM"));
			attsFerramentas.add(new SubRows(p, "permissaoTabelaPreco", "Tabelas de preço"));
			attsFerramentas.add(new SubRows(p, "permissaoTaxaEntrega", "Taxa de entrega"));
			attsFerramentas.add(new SubRows(p, "lancarTerceiro", "Terceiros"));
			attsFerramentas.add(new SubRows(p, "tipoContato", "Tipo Contato"));
			attsFerramentas.add(new SubRows(p, "lancarTransportadores", "Transportadores"));
			attsFerramentas.add(new SubRows(p, "permissaoUnidadeMedida", "Unidades de medida"));
			attsFerramentas.add(new SubRows(p, "lancarUsuario", "Usuários"));
			attsFerramentas.add(new SubRows(p, "lancarVeiculoCte", "Veículos"));
			attsFerramentas.add(new SubRows(p, "permissaoExportarSped", "Exportação Sped"));
			attsFerramentas.add(new SubRows(p, "reativarOfertaProdutos", "Reativar ofertas de produto"));
			attsFerramentas.add(new SubRows(p, "reativarCotacaoMoeda", "Reativar moeda/cotação"));
			// Menus keeps a reference to this list, not a copy, so the group's rows are whatever
			// attsFerramentas holds. The order of the telas.add calls sets the order in which
			// groups appear under the role.
			telas.add(new Menus(FERRAMENTAS, attsFerramentas));
			// Cash register, accounts, bank movement and billing-file entries. Like every group
			// below, its rows all refer to the same role p.
			List<SubRows> attsFinanceiro = Lists.newArrayList();
			attsFinanceiro.add(new SubRows(p, "permissaoSaldoConta", "Saldo da conta"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroAbrirFecharCaixa", "Abrir/fechar caixa"));
			attsFinanceiro.add(new SubRows(p, "exclusaoConta", "Cancelar contas"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroCheque", "Cheque"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroConferenciaMovimentacoes",
					"Conferência de movimentações no caixa"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroContaPagaRecebida", "Consultar contas baixadas"));
			attsFinanceiro
					.add(new SubRows(p, "permissaoFinanceiroConsultaContasCanceladas", "Consultar contas canceladas"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroProvisaoContas", "Consultar contas provisionadas"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroConsultaContasCrediario", "Consultar crediário"));
			attsFinanceiro
					.add(new SubRows(p, "permissaoFinanceiroProvisaoContasCartao", "Consultar contas cartão de crédito"));
			attsFinanceiro
					.add(new SubRows(p, "permissaoFinanceiroDepositoCaixaEmpresa", "Depósito do caixa da empresa"));
			attsFinanceiro.add(new SubRows(p, "conectarCaixa", "Conectar/desconectar caixa"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroConferenciaMovimentacoes",
					"Conferência de movimentações"));
			attsFinanceiro.add(new SubRows(p, "permissaoAlterarValorFechamentoCaixa",
					"Corrigir abertura/fechamento de caixa"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroGerenciarDuplicatas", "Gerenciar duplicatas"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroDespesaAvulsa", "Lançar conta avulsa"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroLancarProvisaoContaPagar", "Lançar conta a pagar"));
			attsFinanceiro
					.add(new SubRows(p, "permissaoFinanceiroLancarProvisaoContaReceber", "Lançar conta a receber"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroMovimentacaoBancaria", "Movimentação bancária"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroMovimentacoes", "Movimentação de caixa"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroSalario", "Salários"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroContrCaixaSangria", "Sangria de caixa"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroContrCaixaSuprimento", "Suprimento de caixa"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroTransferenciaEntreCaixas",
					"Transferência entre caixas"));
			attsFinanceiro.add(new SubRows(p, "permissaoValePresenteCompras", "Vales-compra"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroValeFuncionario", "Vales de funcionários"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroBoletosGerados", "Boletos gerados"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroArquivoRemessa", "Arquivos de remessa"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroArquivoRetorno", "Arquivos de retorno"));
			attsFinanceiro.add(new SubRows(p, "permissaoFinanceiroHistoricoArquivoRemessa",
					"Historico de arquivos de remessa"));
			telas.add(new Menus(FINANCEIRO, attsFinanceiro));
			// The stock group is the only place where the row set depends on application state and
			// not just on the role.
			List<SubRows> attsMovEstoque = Lists.newArrayList();
			// This first row exists only when ModuloHelper.containsNotaFiscal() is true at the
			// moment the role is expanded. The stock group can therefore differ between two
			// expansions if that answer changes. Every other row in every group is added without a
			// condition.
			if (ModuloHelper.containsNotaFiscal())
				attsMovEstoque.add(new SubRows(p, "consultarNotasComprasLancadas", "Consultar notas de compras lançadas"));
			attsMovEstoque.add(new SubRows(p, "conversorEstoque", "Conversor de estoque"));
			attsMovEstoque.add(new SubRows(p, "estoqueProdutos", "Estoque de produtos"));
			attsMovEstoque.add(new SubRows(p, "importacaoNotasCompra", "Importação de notas de compra"));
			attsMovEstoque.add(new SubRows(p, "lancamentoProdutoAvulso", "Ajuste manual de estoque"));
			attsMovEstoque.add(new SubRows(p, "lancarNotasCompras", "Lançar notas de compras"));
			attsMovEstoque.add(new SubRows(p, "permissaoLancarPedidoCompra", "Lançar pedidos de compra"));
			attsMovEstoque.add(new SubRows(p, "permissaoReajusteTotalEstoque", "Reajuste total de estoque"));
			telas.add(new Menus(ESTOQUE, attsMovEstoque));
			// Rows may reuse an attribute that also appears in another group. permissaoNfEmitir is
			// here and under NF-e, permissaoNfcEmitir here and under NFC-e, and emitirCupomFiscal
			// here and in the SAT groups. Each time it is bound to the same role, so such rows
			// show one attribute in several places.
			List<SubRows> attsVENDA = Lists.newArrayList();
			attsVENDA.add(new SubRows(p, "permissaoAlterarDescricaoPontoVenda",
					"Alterar a descrição do produto em ponto de vendas"));
			attsVENDA.add(new SubRows(p, "permissaoAlterarValorUnitarioPontoVenda",
					"Alterar valor unitário em ponto de vendas"));
			attsVENDA.add(new SubRows(p, "permissaoVendaAbrirAuxiliarVenda", "Auxiliar de venda"));
			attsVENDA.add(new SubRows(p, "permissaoEcfConsignacao", "Condicionais"));
			attsVENDA.add(new SubRows(p, "permissaoDevolucaoTroca", "Devoluções/trocas de produtos"));
			attsVENDA.add(new SubRows(p, "permissaoNfEmitir", "Emitir NF-e"));
			attsVENDA.add(new SubRows(p, "gerenciarPedidos", "Gerenciar pedidos"));
			attsVENDA.add(new SubRows(p, "permissaoVendaConsultaVendaAuxiliar", "Gerenciar vendas auxiliar"));
			attsVENDA.add(new SubRows(p, "lancarPedido", "Pedido"));
			attsVENDA.add(new SubRows(p, "emitirCupomFiscal", "Ponto de venda (CF-e SAT)"));
			attsVENDA.add(new SubRows(p, "permissaoNfcEmitir", "Ponto de venda (NFC-e)"));
			telas.add(new Menus(VENDA, attsVENDA));
			// Delivery group: besides opening and managing delivery, it holds attributes that hide
			// totals and past order values. These are listed alongside access rights as ordinary
			// rows.
			List<SubRows> attsDelivery = Lists.newArrayList();
			attsDelivery.add(new SubRows(p, "permissaoDelivery", "Delivery"));
			attsDelivery.add(new SubRows(p, "permissaoGerenciarDelivery", "Gerenciar delivery"));
			attsDelivery
					.add(new SubRows(p, "controleItemConsumidoDelivery", "Controle de itens consumidos - Delivery"));
			attsDelivery
					.add(new SubRows(p, "permissaoOcultarTotalizadoresDelivery", "Ocultar totalizadores no delivery"));
			attsDelivery
					.add(new SubRows(p, "permissaoOcultarValoresPedidos", "Ocultar valores dos últimos pedidos"));
			telas.add(new Menus(DELIVERY, attsDelivery));
			// Service-order and service-invoice entries. Each pair of issue and manage actions
			// uses two distinct attributes.
			List<SubRows> attsServicos = Lists.newArrayList();
			attsServicos.add(new SubRows(p, "auxiliarServico", "Auxiliar de serviço"));
			attsServicos.add(new SubRows(p, "emitirNFSe", "Emitir NFS-e"));
			attsServicos.add(new SubRows(p, "gerenciarAuxiliarServico", "Gerenciar auxiliares de serviço"));
			attsServicos.add(new SubRows(p, "gerenciarNFSe", "Gerenciar NFS-e"));
			attsServicos.add(new SubRows(p, "gerenciarOrdemServico", "Gerenciar ordens de serviço"));
			attsServicos.add(new SubRows(p, "lancarOrdemServico", "Ordens de serviço"));
			telas.add(new Menus(SERVICO, attsServicos));
			// Transport documents: separate attributes for cancelling, checking availability,
			// issuing, closing manually and managing, so each action can be granted on its own.
			List<SubRows> attsTransportes = Lists.newArrayList();
			attsTransportes.add(new SubRows(p, "cancelarCte", "Cancelar CT-e"));
			attsTransportes
					.add(new SubRows(p, "permissaoConsultarDisponibilidadeCte", "Consultar disponibilidade CT-e"));
			attsTransportes.add(new SubRows(p, "emitirCte", "Emitir CT-e"));
			attsTransportes.add(new SubRows(p, "emitirMDFe", "Emitir MDF-e"));
			attsTransportes.add(new SubRows(p, "permissaoEmitirOrdemColeta", "Emitir ordem de coleta"));
			attsTransportes.add(new SubRows(p, "encerramentoManualMDFe", "Encerramento manual de MDF-e"));
			attsTransportes.add(new SubRows(p, "gerenciarCte", "Gerenciar CT-e"));
			attsTransportes.add(new SubRows(p, "gerenciarMDFe", "Gerenciar MDF-e"));
			attsTransportes.add(new SubRows(p, "permissaoOrdemColeta", "Gerenciar ordens de coleta"));
			telas.add(new Menus(TRANSPORTE, attsTransportes));
			// NF-e group. Emission reuses the attribute already shown in the sales group, while
			// cancelling, availability, management, voiding and recipient manifestation each have
			// their own.
			List<SubRows> attsNotaFiscal = Lists.newArrayList();
			attsNotaFiscal.add(new SubRows(p, "permissaoNfCancelar", "Cancelar NF-e"));
			attsNotaFiscal
					.add(new SubRows(p, "permissaoConsultarDisponibilidade", "Consultar Disponibilidade NF-e"));
			attsNotaFiscal.add(new SubRows(p, "permissaoNfEmitir", "Emitir NF-e"));
			attsNotaFiscal.add(new SubRows(p, "permissaoNfGerenciar", "Gerenciamento de NF-e"));
			attsNotaFiscal.add(new SubRows(p, "permissaoNfInutilizar", "Inutilizar NF-e"));
			attsNotaFiscal.add(new SubRows(p, "permitissaoManifestacaoDestinatario", "Manifestação do destinatário"));
			telas.add(new Menus(NFE, attsNotaFiscal));
			// NFC-e group. Its last row repeats the sales group's point-of-sale entry with the
			// same attribute and title.
			List<SubRows> attsNotaFiscalConsumidor = Lists.newArrayList();
			attsNotaFiscalConsumidor.add(new SubRows(p, "permissaoNfcCancelar", "Cancelar NFC-e"));
			attsNotaFiscalConsumidor
					.add(new SubRows(p, "permissaoConsultarDisponibilidadeNfc", "Consultar Disponibilidade NFC-e"));
			attsNotaFiscalConsumidor.add(new SubRows(p, "permissaoNfcGerenciar", "Gerenciamento de NFC-e"));
			attsNotaFiscalConsumidor.add(new SubRows(p, "permissaoNfcInutilizar", "Inutilizar NFC-e"));
			attsNotaFiscalConsumidor.add(new SubRows(p, "permissaoNfcEmitir", "Ponto de venda (NFC-e)"));
			telas.add(new Menus(NFCE, attsNotaFiscalConsumidor));
			// CF-e SAT group built from attributes that also appear in the sales group and in the
			// group that follows.
			List<SubRows> attsCFe = Lists.newArrayList();
			attsCFe.add(new SubRows(p, "emitirCupomFiscal", "Emitir CF-e SAT"));
			attsCFe.add(new SubRows(p, "gerenciarCuponsFiscais", "Gerenciar CF-e SAT"));
			telas.add(new Menus(SAT, attsCFe));
			// Table-service entries: customer accounts, tables, consumption cards and consumed
			// items, with separate control and lookup attributes.
			List<SubRows> attsGourmet = Lists.newArrayList();
			attsGourmet.add(new SubRows(p, "controleContaGourmet", "Controle de contas de clientes"));
			attsGourmet.add(new SubRows(p, "controleMesa", "Controle de mesas"));
			attsGourmet.add(new SubRows(p, "controleCartaoConsumo", "Controle de cartões de consumo"));
			attsGourmet.add(new SubRows(p, "controleItemConsumido", "Controle de itens consumidos"));
			attsGourmet.add(new SubRows(p, "consultaCartaoConsumo", "Consulta de cartões de consumo"));
			attsGourmet.add(new SubRows(p, "controleMesaTabela", "Consulta de mesas"));
			telas.add(new Menus(GOURMET, attsGourmet));
			List<SubRows> attsAgenda = Lists.newArrayList();
			attsAgenda.add(new SubRows(p, "permissaoAgendaCompromisso", "Lançar Compromisso"));
			// Built under the SAT label with consultation, coupon management and point-of-sale
			// rows. It is added right after the gourmet group.
			List<SubRows> attsSAT = Lists.newArrayList();
			attsSAT.add(new SubRows(p, "consultarSat", "Consultar SAT"));
			attsSAT.add(new SubRows(p, "gerenciarCuponsFiscais", "Gerenciar cupons fiscais"));
			attsSAT.add(new SubRows(p, "emitirCupomFiscal", "Ponto de venda (CF-e SAT)"));
			telas.add(new Menus(SAT, attsSAT));
			// Quotation group: management and creation are separate attributes.
			List<SubRows> attsOrcamento = Lists.newArrayList();
			attsOrcamento.add(new SubRows(p, "gerenciarOrcamento", "Gerenciar orçamento"));
			attsOrcamento.add(new SubRows(p, "lancarOrcamento", "Orçamento"));
			telas.add(new Menus(ORCAMENTO, attsOrcamento));
			// Accounting group: assistant-sale conversion and fiscal document issuing.
			List<SubRows> attsContabil = Lists.newArrayList();
			attsContabil.add(new SubRows(p, "permissaoConversorAuxiliarVenda", "Conversor auxiliar de venda"));
			attsContabil.add(new SubRows(p, "permissaoEmissaoNotaContabil", "Emissão de Documentos Fiscais"));
			telas.add(new Menus(CONTABIL, attsContabil));
			// Report rows, the largest group. Most attributes start with permissaoRelatorio or
			// relatorio, but a few start with an upper-case P, for example
			// PermissaoRelatorioCompromissos and PermissaoRelatorioVendasMarca. They must be kept
			// exactly so, since the string is passed on unchanged.
			List<SubRows> attsRelatorio = Lists.newArrayList();
			attsRelatorio
					.add(new SubRows(p, "permissaoRelatorioAnalisePreparoItensGourmet", "Análise de tempo médio de preparo"));
			attsRelatorio.add(new SubRows(p, "relatorioAniversariantes", "Aniversariantes"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNfApuracaoIcms", "Apuração de ICMS NF-e"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNfcApuracaoIcms", "Apuração de ICMS NFC-e"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioCfeApuracaoIcms", "Apuração de ICMS SAT"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNfApuracaoPis", "Apuração de PIS/COFINS NF-e"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNfcApuracaoPis", "Apuração de PIS/COFINS NFC-e"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioCfeApuracaoPis", "Apuração de PIS/COFINS SAT"));
			attsRelatorio.add(new SubRows(p, "relatorioAuditoriaProduto", "Auditoria de produto"));
			attsRelatorio.add(new SubRows(p, "relatorioAuditoriaConta", "Auditoria de conta"));
			attsRelatorio.add(new SubRows(p, "relatorioAuxiliarServico", "Auxiliar serviço"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioBoletosEmitidos", "Boletos emitidos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioCancelamentoItensCliente",
					"Cancelamento de itens de contas de cliente"));
			attsRelatorio.add(new SubRows(p, "relatorioChequesEmitidos", "Cheques emitidos"));
			attsRelatorio.add(new SubRows(p, "relatorioChequesRecebidos", "Cheques recebidos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioClientes", "Clientes"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioVendasComissaoVendedor", "Comissão por vendedor"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioComissaoServico", "Comissão por serviços"));
			attsRelatorio.add(new SubRows(p, "PermissaoRelatorioCompromissos", "Compromissos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioConsignacao", "Condicional"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioConferenciaCaixa", "Conferência de caixa"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioCteCst", "Conhecimento por CST"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioCteEmitidos", "Conhecimentos emitidos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioCteTomador", "Conhecimentos por tomador"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioCteUsuario", "Conhecimentos por usuário (analítico)"));
			attsRelatorio.add(new SubRows(p, "relatorioContasPagarReceber", "Contas a pagar/receber"));
			attsRelatorio.add(new SubRows(p, "relatorioContasPagarReceberVencidas", "Contas a pagar/receber vencidas"));
			attsRelatorio.add(
					new SubRows(p, "relatorioContasPagarReceberVencerHoje", "Contas a pagar/receber a vencer hoje"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioContaGourmetCanceladosFinalizados",
					"Contas gourmet Canceladas/Finalizadas"));
			attsRelatorio.add(new SubRows(p, "relatorioContasPagarReceberPorVendedor",
					"Contas a pagar/receber por vendedor"));
			attsRelatorio.add(new SubRows(p, "relatorioContasLancadas", "Contas lançadas"));
			attsRelatorio.add(new SubRows(p, "relatorioContasPagasRecebidas", "Contas pagas/recebidas"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioCfeEmitidos", "Cupons fiscais emitidos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioDRE", "Demonstrativo de Resultado do Exercício - DRE"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioControleValidade", "Controle validade"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioDetalhamentoNotaFiscal",
					"Detalhamento de vendas por documento"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNotaDuplicataPaga", "Duplicatas pagas"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNotaDuplicataVencida", "Duplicatas vencidas"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioEquipamento", "Equipamentos"));
			attsRelatorio.add(new SubRows(p, "relatorioExtratoContas", "Extrato de contas"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioEspelhoLivroCaixa", "Espelho do livro de caixa"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioEstoqueProdutoAtivo", "Estoque de produto"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioExportarDados", "Exportar dados"));
			attsRelatorio.add(new SubRows(p, "relatorioExtratoBancario", "Extrato bancário"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioExtratoBaixaCrediario", "Extrato de baixa de crediário"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioFichaCliente", "Ficha de clientes"));
			attsRelatorio.add(new SubRows(p, "permissaoGraficoComparativoVendas", "Gráfico comparativo de vendas"));
			attsRelatorio.add(new SubRows(p, "relatorioGraficoContas", "Gráfico de contas"));
			attsRelatorio.add(new SubRows(p, "relatorioDesempenhoFinanceiro", "Relatório de Desempenho Financeiro"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioHistoricoPrecoCompra", "Histórico de preço de compra"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioInadimplencia", "Inadimplência"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioHistoricoPrecoCompra", "Histórico de preço de compra/venda"));
			attsRelatorio.add(new SubRows(p, "relatorioInutilizacoes", "Inutilizações"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioManifestoEletronico", "Manifestos emitidos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioEstoqueMovimentacaoDetalhado",
					"Movimentação de estoque"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioEstoqueMovimentacaoManual",
					"Movimentação de estoque alterações manuais"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioMovimentacaoVenda", "Movimentação de venda"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioMovimentacaoCaixa", "Movimentação do caixa"));
			attsRelatorio.add(
					new SubRows(p, "relatorioMovimentacaoFinanceira", "Movimentação financeira - cliente/fornecedor"));
			attsRelatorio.add(new SubRows(p, "relatorioMovimentacoesBancarias", "Movimentações bancárias"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNCMProduto", "NCM de produtos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNotasCompra", "Notas de compra por período"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNfcEmitidas", "Notas fiscais de consumidor emitidas"));
			attsRelatorio.add(
					new SubRows(p, "permissaoRelatorioNfcClienteAnalitico", "Notas fiscais de consumidor por cliente analítico"));
			attsRelatorio.add(
					new SubRows(p, "permissaoRelatorioNfcClienteSintetico", "Notas fiscais de consumidor por cliente sintético"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNfcVendedorAnalitico",
					"Notas fiscais de consumidor por vendedor analítico"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNotaFiscalServico", "Notas fiscais de serviço emitidas"));
			attsRelatorio.add(new SubRows(p, "relatorioNotasFiscaisDestinadas", "Notas fiscais destinadas por período"));
			attsRelatorio.add(new SubRows(p, "relatorioNotaPorPeriodo", "Notas fiscais emitidas"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNotaClienteAnalitico", "Notas fiscais por cliente (análitico)"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNotaClienteSintetico", "Notas fiscais por cliente (sintético)"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNotaUsuarioAnalitico", "Notas fiscais por usuário (análitico)"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNotaVendedorAnalitico", "Notas fiscais por vendedor (análitico)"));
			attsRelatorio.add(new SubRows(p, "relatorioOrcamento", "Orçamentos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioOrdenServicosEmitidas", "Ordens de serviços"));
			attsRelatorio
					.add(new SubRows(p, "permissaoRelatorioOrdenServicosDetalhado", "Ordens de serviços - detalhado"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioProdutosOferta", "Oferta de produtos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioParametroEmpresa", "Parâmetros da empresa"));
			attsRelatorio.add(new SubRows(p, "relatorioPedido", "Pedidos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioPedidoDetalhado", "Pedidos - detalhado"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioOrdemDeEntrega", "Ordem de entrega"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioProdutosAbaixoMinimo", "Produtos abaixo do mínimo"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioProdutosValidade", "Produtos validade"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioProdutosInertes", "Produtos inertes"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioEstoqueProdutoNegativo", "Produtos com quantidade negativa"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioProdutosCustoLucro", "Produtos custo x lucro"));
			attsRelatorio
					.add(new SubRows(p, "permissaoRelatorioEstoqueProdutoNaoParametrizado", "Produtos não parametrizados"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioProdutosVendidos", "Produtos vendidos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioMediaProjecaoVendas", "Média e projeção de vendas"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioRankClientes", "Ranking de clientes"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioRankingProdutosVendidos", "Ranking produtos vendidos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioRankingServico", "Ranking de serviços"));
			attsRelatorio.add(new SubRows(p, "relatorioRecibosEmitidos", "Recibos emitidos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioResumoCaixa", "Resumo de caixa"));
			attsRelatorio.add(new SubRows(p, "resumoDeConta", "Resumo de contas"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioResumoDeCaixa", "Resumo de vendas"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioServicoResumoServico", "Resumo de serviços"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioSangriaCaixa", "Suprimento/Sangria de caixa"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioServicoResponsavel", "Serviços por Responsavel"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioServicoPeriodo", "Serviços por Período"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioTabelaPreco", "Tabela geral de valores"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioTabelaDePreco", "Tabela de preço"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioNfcTributacaoMonofasica", "Tributação monofásica NFC-e"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioUsuariosAtivas", "Usuários ativos"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioVendasPorCliente", "Vendas por cliente"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioVendasDepartamento", "Vendas por departamento"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioVendaFormaPagamento", "Vendas por forma de pagamento"));
			attsRelatorio.add(new SubRows(p, "PermissaoRelatorioVendasMarca", "Vendas por marca"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioVendasPeriodoAnalitico", "Vendas por período"));
			attsRelatorio.add(new SubRows(p, "PermissaoRelatorioVendasVendedor", "Vendas por vendedor"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioEntregas", "Delivery - entregas"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioTaxaDeEntregas", "Delivery - taxas de entrega"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioVendasFornecedor", "Vendas por fornecedor"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioRegistroInventario", "Registro de inventário"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioResumoCartoes", "Resumo de cartões"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioResumoPix", "Resumo de pix"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioResumoVales", "Resumo de vales"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioClientesInertes", "Clientes inertes"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioTaxaServico", "Taxa de serviço"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioTaxaEntregaVendas", "Taxa de entrega"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioProdutosReservados", "Produtos reservados"));
			attsRelatorio
					.add(new SubRows(p, "permissaoRelatorioRecebimentoPorFormaPagamento", "Recebimentos por forma de pagamento"));
			attsRelatorio.add(new SubRows(p, "permissaoRelatorioResumoEntradasSaidas", "Resumo de Entradas e Saídas"));
			// The last report row grants cost visibility for other companies' stock, an access
			// right rather than a report screen, kept in this group.
			attsRelatorio.add(new SubRows(p, "permissaoEstoqueComCusto", "Estoque de outras empresas com acesso ao custo"));
			telas.add(new Menus(RELATORIO, attsRelatorio));
			// Settings group: password, toolbar, module release and the various parameter screens,
			// each behind its own attribute.
			List<SubRows> attsConfiguracoes = Lists.newArrayList();
			attsConfiguracoes.add(new SubRows(p, "permissaoConfiguracaoAlterarSenha", "Alterar senha"));
			attsConfiguracoes.add(new SubRows(p, "configuracaoBarraFerramentas", "Barra de ferramentas"));
			attsConfiguracoes.add(new SubRows(p, "permissaoConfiguracaoLiberacaoModulos", "Módulos do sistema"));
			attsConfiguracoes.add(new SubRows(p, "permissaoParametroBackup", "Parâmetros de backup"));
			attsConfiguracoes.add(new SubRows(p, "parametrosCupomFiscalSat", "Parâmetros de cupom fiscal eletrônico (SAT)"));
			attsConfiguracoes.add(new SubRows(p, "configuracaoParametrosCadastro", "Parâmetros de cadastro"));
			attsConfiguracoes.add(new SubRows(p, "configuracaoParamEmpresa", "Parâmetros de empresa"));
			attsConfiguracoes.add(new SubRows(p, "permissaoParametroFechamentoCaixa", "Parâmetros de fechamento de caixa"));
			attsConfiguracoes.add(new SubRows(p, "configuracaoParametrosFormaPagamento", "Parâmetros de forma de pagamento"));
			attsConfiguracoes.add(new SubRows(p, "permissaoParametrosImpostosNFSe", "Parâmetros de impostos NFS-e"));
			attsConfiguracoes.add(new SubRows(p, "configuracaoParametrosImpressao", "Parâmetros de impressão"));
			attsConfiguracoes
					.add(new SubRows(p, "configuracaoParametrosIntegracaoContabilidade", "Parâmetros de integração contabilidade"));
			attsConfiguracoes
					.add(new SubRows(p, "permissaoConfiguracaoLiberacaoModulos", "Parâmetros de módulos"));
			attsConfiguracoes.add(new SubRows(p, "configuracaoParametrosNCM", "Parâmetros de NCM"));
			attsConfiguracoes.add(new SubRows(p, "configuracaoParametrosOrdemServico", "Parâmetros de ordem de serviço"));
			attsConfiguracoes.add(new SubRows(p, "configuracaoParametrosProduto", "Parâmetros de produto"));
			attsConfiguracoes.add(new SubRows(p, "permissaoConfiguracaoPeriodoTeste", "Período de teste"));
			attsConfiguracoes.add(new SubRows(p, "permissaoConfiguracaoEditarPrefSis", "Preferências"));
			attsConfiguracoes.add(new SubRows(p, "configuracaoSaldoInicialConta", "Saldo inicial conta"));
			attsConfiguracoes.add(new SubRows(p, "permissaoParametroOrcamento", "Parâmetros de orçamento"));
			attsConfiguracoes.add(new SubRows(p, "permissaoParametroGourmet", "Parâmetros de Gourmet"));
			attsConfiguracoes.add(new SubRows(p, "permissaoParametroBoletos", "Parâmetros de boletos"));
			telas.add(new Menus(CONFIGURACOES, attsConfiguracoes));
			// Backup group: fiscal document backup, database backup and backup history.
			List<SubRows> attsBackup = Lists.newArrayList();
			attsBackup.add(new SubRows(p, "permissaoFerramentasBackupNf", "Backup de documentos fiscais"));
			attsBackup.add(new SubRows(p, "permissaoBackupBanco", "Backup do banco de dados"));
			attsBackup.add(new SubRows(p, "permissaoHistoricoBackupBanco", "Gerenciar backups"));
			telas.add(new Menus(BACKUP, attsBackup));
			// Help group: sending and viewing logs, sending requests and extracting the SAT log.
			List<SubRows> attsAjuda = Lists.newArrayList();
			attsAjuda.add(new SubRows(p, "ajudaEnviarLog", "Enviar log"));
			attsAjuda.add(new SubRows(p, "ajudaEnviarSolicitacoes", "Enviar solicitações"));
			attsAjuda.add(new SubRows(p, "extrairLogSat", "Extrair log SAT"));
			attsAjuda.add(new SubRows(p, "ajudaVisualizarLog", "Visualizar log"));
			telas.add(new Menus(AJUDA, attsAjuda));
			// The last two groups hold a single row each. They still get a Menus node so the row
			// sits under a titled parent below the role.
			List<SubRows> attsDashboard = Lists.newArrayList();
			attsDashboard.add(new SubRows(p, "permissaoVisualizarDashboard", "Visualizar dashboard"));
			telas.add(new Menus(DASHBOARD, attsDashboard));
			List<SubRows> attsPainel = Lists.newArrayList();
			attsPainel.add(new SubRows(p, "permissaoVisualizarPainel", "Visualizar Painel do Gestor"));
			telas.add(new Menus(PAINEL, attsPainel));
			// Returns a new array copied from telas, so the viewer holds its own array even after
			// the next expansion replaces telas.
			return telas.toArray();
		}
		// A group's children are exactly the list it was built with, read from the field directly.
		// toArray copies it, so the viewer's array does not change when the list is later altered
		// through getSubs or replaced through setSubs.
		if (parentElement instanceof Menus) {
			Menus t = (Menus) parentElement;
			return t.subs.toArray();
		}
		// Reached by SubRows leaves, null and any other type.
		return EMPTY_ARRAY;
	}

	/**
	 * Always null, so the viewer gets no ancestry for any element. Rows can still reach their role
	 * through SubRows.getPapel, but not their group.
	 */
	@Override
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Answers by type alone, without building children. Expanding a role is costly, since every
	 * group is rebuilt, and this check never triggers that work. Every non-SubRows element,
	 * including null and unexpected objects, reports children and shows an expand marker even if
	 * getChildren then returns the empty array.
	 */
	@Override
	public boolean hasChildren(Object element) {
		return (element instanceof SubRows ? false : true);
	}

	/**
	 * Leaf row of the tree: a role, the attribute it refers to and the title to show. It is an
	 * inner class, so each instance also holds the provider that created it. All three values can
	 * be replaced through setters after construction.
	 */
	public class SubRows {

		/**
		 * Shared by every row of one expansion; getChildren passes the same Papel to all of them.
		 */
		private Papel papel;
		private String atributo;
		private String titulo;

		/**
		 * Stores the three values as given, with no null checks. getChildren never passes null for
		 * attribute or title, but it passes on whatever role it received.
		 */
		public SubRows(Papel papel, String atributo, String titulo) {
			super();
			this.papel = papel;
			this.atributo = atributo;
			this.titulo = titulo;
		}

		public Papel getPapel() {
			return papel;
		}

		/**
		 * Changing role, attribute or title changes hashCode, so a row changed this way while
		 * stored in a hash-based set or map will no longer be found there.
		 */
		public void setPapel(Papel papel) {
			this.papel = papel;
		}

		public String getAtributo() {
			return atributo;
		}

		public void setAtributo(String atributo) {
			this.atributo = atributo;
		}

		public String getTitulo() {
			return titulo;
		}

		public void setTitulo(String titulo) {
			this.titulo = titulo;
		}

		/**
		 * Combines the outer provider's hash and the three fields using the multiply-by-31 scheme,
		 * starting from 1 and using 0 for a null field. Example with outer hash 2, null atributo,
		 * papel hash 5 and titulo hash 7: 31+2=33, 31*33+0=1023, 31*1023+5=31718,
		 * 31*31718+7=983265. int arithmetic wraps silently on overflow.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((atributo == null) ? 0 : atributo.hashCode());
			result = prime * result + ((papel == null) ? 0 : papel.hashCode());
			result = prime * result + ((titulo == null) ? 0 : titulo.hashCode());
			return result;
		}

		/**
		 * Two rows are equal when their attribute, role and title are each equal, using
		 * String.equals and Papel.equals. This lets rows rebuilt by a later expansion match
		 * earlier ones that have the same values. Null or any object that is not a SubRows gives
		 * false.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null)
				return false;
			if (obj instanceof SubRows) {
				SubRows other = (SubRows) obj;
				if (other.atributo.equals(atributo) && other.papel.equals(papel) && other.titulo.equals(titulo)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns the enclosing provider instance that every inner-class object carries. Within
		 * this class it is used only to fold that instance into hashCode.
		 */
		private PapeisXViewerContentProvider getOuterType() {
			return PapeisXViewerContentProvider.this;
		}

	}

	/**
	 * Titled group node between a role and its rows. It keeps the list it is given, not a copy. It
	 * does not override equals or hashCode, so two groups with the same title and rows are
	 * different elements, and each role expansion produces new, unequal group nodes.
	 */
	public class Menus {

		/**
		 * Display label; when built by getChildren, it is one of the Menu constants above.
		 */
		private String titulo;
		/**
		 * getChildren calls toArray on this field without a null check, so it must not be null
		 * once the group is in the tree, or expanding the group throws NullPointerException.
		 */
		private List<SubRows> subs;

		public Menus(String titulo, List<SubRows> subs) {
			super();
			this.titulo = titulo;
			this.subs = subs;
		}

		public String getTitulo() {
			return titulo;
		}

		public void setTitulo(String titulo) {
			this.titulo = titulo;
		}

		/**
		 * Returns the live list, so additions or removals through it change the rows the next
		 * getChildren call on this group returns.
		 */
		public List<SubRows> getSubs() {
			return subs;
		}

		/**
		 * Replaces the row list outright; the next getChildren call on this group returns the new
		 * list's rows.
		 */
		public void setSubs(List<SubRows> subs) {
			this.subs = subs;
		}

	}

}
