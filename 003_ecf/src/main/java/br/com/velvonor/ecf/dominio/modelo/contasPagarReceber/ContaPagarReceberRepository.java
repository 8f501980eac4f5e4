package br.com.velvonor.ecf.dominio.modelo.contasPagarReceber;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ContaPagarReceberRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Define os métodos de persistência com banco de dados.
 * 
 */
@ImplementedBy(ContaPagarReceberRepositoryImpl.class)
public interface ContaPagarReceberRepository extends BasicRepository<ContaPagarReceber> {

	/** Verifica se existe alguma Conta gerada */
	List<ContaPagarReceber> findContasEmpresa(Empresa empresa);

	/** Verifica se existe alguma Conta Cancelada */
	@Deprecated
	List<ContaPagarReceber> findContasCanceladasEmpresa(Empresa empresa);

	/** Verifica se existe alguma Conta gerada */
	List<ContaPagarReceber> findContasEmpresa(Empresa empresa, Date date);

	/**
	 * Filters by Empresa only.
	 */
	List<ContaPagarReceber> findContasEmpresaNaoPaga(Empresa empresa);

	/**
	 * The Date argument is the reference date passed alongside the Empresa.
	 */
	List<ContaPagarReceber> findContasEmpresaVencidas(Empresa empresa, Date data);

	/** Busca todas as contas baixadas */
	@Deprecated
	List<ContaPagarReceber> findContasEmpresaBaixadas(Empresa empresa);

	/** Verifica se existe alguma Conta a pagar */
	List<ContaPagarReceber> findContasAPagarEmpresa(Empresa empresa);

	/** Verifica se existe alguma Conta a receber */
	List<ContaPagarReceber> findContasAReceberEmpresa(Empresa empresa);

	/** Verifica se existe alguma Conta Vencida Hoje */
	@Deprecated
	List<ContaPagarReceber> findContasEmpresaVencidasHoje(Empresa empresa);

	/**
	 * Takes no Empresa argument, unlike most queries here.
	 */
	BigDecimal getTotalAReceber();

	/**
	 * Takes no Empresa argument, like getTotalAReceber.
	 */
	BigDecimal getTotalAPagar();

	// Todas as contas Provisionadas
	BigDecimal getTotalContaProvisionadas();

	/**
	 * Returns a boxed Long like the other number lookups. Unboxing a null result throws, so test
	 * it before computing the next receipt number.
	 */
	public Long findUltimoNumRecibo();

	/**
	 * Returns a boxed Long. A null result must be handled before arithmetic, since auto-unboxing
	 * null throws a NullPointerException.
	 */
	public Long findUltimoNumDocumento();

	/** Busca as contas de um agrupamento de contas */
	List<ContaPagarReceber> findContasByContasAgrupada(ContasAgrupadas contasAgrupadas);

	// Verifica se a conta esta ligado com algum cheque recebido
	List<ContaPagarReceber> findContasRecebidasChequeRecebido(ChequeRecebido chequeRecebido);

	// Verifica se a conta esta ligado com algum cheque Pago
	List<ContaPagarReceber> findContasPagasChequeRecebido(ChequeRecebido chequeRecebido);

	// Verifica se já existe uma duplicata para uma dada nota de entrada
	List<ContaPagarReceber> findContasDuplicataNotaEntrada(Long numeroDocumento, ClienteFornecedor fornecedor, Date dataEmissao);

	// Duplicata nota
	ContaPagarReceber getContaDuplicataNota(DuplicataNota duplicataNota, Empresa empresa);

	// Nota Fiscal
	ContaPagarReceber getContaNotaFiscal(NotaFiscal nota, Empresa empresa);

	// Exclui uma lista de contas
	void deleteListaContas(List<ContaPagarReceber> contas);

	// Passa a lista de contas que serão excluídas, todas as movimentacaoCaixa dessas contas, e todas as movimentacaoBancárias dessas contas
	void delete(List<ContaPagarReceber> contas, List<MovimentacaoCaixa> listaMovimentacaoCaixa, List<MovimentacaoBancaria> listaMovimentacaoBancaria);

	/**
	 * Returns a list, while getContaNotaFiscal returns a single conta for the same NotaFiscal and
	 * Empresa arguments. Pick the list form when a nota can produce more than one conta.
	 */
	List<ContaPagarReceber> getContasNotaFiscal(NotaFiscal notaFiscal, Empresa empresa);

	List<ContaPagarReceber> findContasPendenteByTipo(Empresa empresa, PagarReceberEnum tipo, ClienteFornecedor clienteFornecedor);

	/**
	 * Takes no Empresa, unlike getContaDuplicataNota, which filters by a DuplicataNota and an
	 * Empresa.
	 */
	ContaPagarReceber findContaByDuplicataNota(DuplicataNota duplicataNota);

	/**
	 * Deprecated. Callers in this interface that filter by Empresa and ClienteFornecedor have
	 * non-deprecated alternatives such as findContasAReceberClienteVencemHoje.
	 */
	@Deprecated
	List<ContaPagarReceber> findContasVenceHoje(Empresa empresa, ClienteFornecedor clienteFornecedor);

	/**
	 * Deprecated. The tipo parameter is a String here, while the newer queries take
	 * PagarReceberEnum.
	 */
	@Deprecated
	List<ContaPagarReceber> getContasABaixarPeriodo(Date dataInicio, Date dataFim, String tipo, ClienteFornecedor clienteFornecedor);

	/**
	 * Deprecated. Like getContasABaixarPeriodo, the tipo parameter is a String rather than
	 * PagarReceberEnum.
	 */
	@Deprecated
	List<ContaPagarReceber> getContasCartaoABaixarPeriodo(Date dataInicio, Date dataFim, String tipo, MaquinaCartao maquina);

	/** Busca contas a baixar pelo Numero do Documento Origem */
	List<ContaPagarReceber> getContasABaixarNumeroDocumentoOrigem(Long numeroDocumentoOrigem);

	/** Busca contas baixadas pelo Numero do Documento Origem */
	@Deprecated
	List<ContaPagarReceber> getContasBaixadasNumeroDocumentoOrigem(Long numeroDocumentoOrigem);

	/** Verificar se o cheque gero alguma conta paga */
	List<ContaPagarReceber> findContasPagasCheque(Cheque cheque);

	/** Verifica se o Cheque teve alguma conta gerada */
	List<ContaPagarReceber> getContasByCheque(Cheque cheque);

	/**
	 * Single-argument form. The overload below adds a ContasAgrupadas parameter, so changes to one
	 * lookup rule may need the same change in both.
	 */
	ContaPagarReceber findContaReparcelamento(ContaPagarReceber conta);

	/** Busca as contas que foram geradas pela NotaFiscalEntrada */
	List<ContaPagarReceber> getContasNotaFiscalEntrada(NotaFiscalEntrada notaEntrada, Empresa empresa);

	/** Busca todas as contas do vale */
	List<ContaPagarReceber> findAllVale(Vale vale);

	/**
	 * Returns a single ContaPagarReceber for the given id, separately from the generic methods
	 * inherited from BasicRepository.
	 */
	ContaPagarReceber getContasById(Long id);

	/** Buscar Contas Salario */
	ContaPagarReceber findContaSalario(LancamentoSalario lancamentoSalario);

	List<ContaPagarReceber> getContasNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor, Empresa empresa);

	List<ContaPagarReceber> getContasNotaFiscalServico(NotaFiscalServico notaFiscalServico, Empresa empresa);

	List<ContaPagarReceber> getContasAuxiliarVendas(AuxiliarVenda auxiliarVenda);

	List<ContaPagarReceber> findFormaPagamentoContasContaGourmet(FormaPagamentoContaGourmet pagamentoContaGourmet);

	List<ContaPagarReceber> getContasOrdemServico(OrdemServico ordemServico);

	List<ContaPagarReceber> findContaByCte(Cte cte);

	/**
	 * Single-entity overload of the list-based delete above. It takes one MovimentacaoCaixa and
	 * one MovimentacaoBancaria alongside the conta, so those related records travel with the conta
	 * they belong to.
	 */
	void delete(ContaPagarReceber object, MovimentacaoCaixa movimentacaoCaixa, MovimentacaoBancaria movimentacaoBancaria);

	/**
	 * Deprecated period query keyed by PagarReceberEnum.
	 */
	@Deprecated
	List<ContaPagarReceber> getContasBaixadasPeriodo(Date dataInicio, Date dataFim, PagarReceberEnum tipo);

	/**
	 * Deprecated. It takes no Empresa or date filter.
	 */
	@Deprecated
	List<ContaPagarReceber> getContasBaixadas(PagarReceberEnum tipo);

	/**
	 * Deprecated. The list form takes Empresa and ClienteFornecedor, the same arguments as
	 * temContaVencida.
	 */
	@Deprecated
	List<ContaPagarReceber> findContasVencidas(Empresa empresa, ClienteFornecedor clienteFornecedor);

	/**
	 * Filters by a MovimentacaoCreditoEntrada and an Empresa.
	 */
	List<ContaPagarReceber> getContasMovimentacaoCreditoEntrada(MovimentacaoCreditoEntrada movimentacaoEntrada, Empresa empresa);

	/**
	 * Filters by a DevolucaoTrocaProduto and an Empresa.
	 */
	List<ContaPagarReceber> getContasDevolucaoTroca(DevolucaoTrocaProduto devolucaoTrocaProduto, Empresa empresa);

	/** Buscas Contas Canceladas */
	@Deprecated
	List<ContaPagarReceber> findContasCanceladasPeriodoEmpresa(Date dataInicial, Date dataFinal, Empresa empresa);

	/**
	 * Boolean check that takes the same Empresa and ClienteFornecedor arguments as the list
	 * queries for contas vencidas.
	 */
	boolean temContaVencida(Empresa empresa, ClienteFornecedor cliente);

	List<ContaPagarReceber> getContasCupomFiscal(CupomFiscal cupomFiscal, Empresa empresa);

	List<ContaPagarReceber> getContasAuxiliarServico(AuxiliarServico auxiliarServico);

	List<ContaPagarReceber> findContasAReceberCliente(Empresa empresa, ClienteFornecedor clienteFornecedor);

	List<ContaPagarReceber> findContasAReceberClienteVencidas(Empresa empresa, ClienteFornecedor clienteFornecedor);

	List<ContaPagarReceber> findContasAReceberClienteVencemHoje(Empresa empresa, ClienteFornecedor clienteFornecedor);

	List<ContaPagarReceber> findContasBaixarByContasAgrupada(ContasAgrupadas contasAgrupadas);

	/**
	 * Returns a Date for the given conta rather than the conta itself.
	 */
	Date findDataVencimento(ContaPagarReceber conta);

	// Ao informa uma conta recebe uma lista de todas as contaGourmet que vai ser paga com essa conta
	List<ContaPagarReceber> findContaPagarContaGourmet(ContaGourmet contaGourmet);

	/**
	 * Takes the same Empresa, PagarReceberEnum and ClienteFornecedor arguments as
	 * findContasPendenteByTipo.
	 */
	List<ContaPagarReceber> findCrediarioPendente(Empresa empresa, PagarReceberEnum tipo, ClienteFornecedor clienteFornecedor);

	/**
	 * The parameter names begin, end and filter differ in style from the other period queries, but
	 * the types are two Dates and a MaquinaCartao.
	 */
	List<ContaPagarReceber> getContasCartaoBaixadaPeriodo(Date begin, Date end, MaquinaCartao filter);

	List<ContaPagarReceber> findFormaPagamentoPedido(FormaPagamentoPedido formaPagamentoPedido);

	/**
	 * Takes both an AuxiliarVenda and a NotaFiscalConsumidor and returns one BigDecimal total.
	 */
	BigDecimal getTotalAReceberCliente(AuxiliarVenda auxiliarVenda, NotaFiscalConsumidor notaFiscalConsumidor);

	ContaPagarReceber findContaByNumeroDocumento(Long numeroDocumento);

	/**
	 * Each row is an untyped Object array, so callers read its columns by position. Changing the
	 * column order in the implementation breaks every reader without a compile error.
	 */
	List<Object[]> findContasPagarReceberVencemHojePainelView(PagarReceberEnum tipo);

	/**
	 * Returns positional Object array rows, like the other panel queries. The implementation and
	 * its readers must agree on the column order.
	 */
	List<Object[]> findContasPagarReceberCrediarioVencemHojePainelView();

	// Verifica se existe alguma Parcela baixada ou não.
	List<Object[]> findContasPagarReceberForSelectioDialog(Date dataEmissao, Date dataVencimento);

	// Buscar todas as contas provisionadas ou não
	List<Object[]> getContasPagarReceberForContasProvisionadasView(Date dataVencimento, Date dataEmissao, String descricao, ClienteFornecedor filtroCliente, FormaPagamentoEnum filtroFormaPagamento);

	// Buscar todas as contas que vencem hoje.
	List<Object[]> getContasPagarReceberVencemHojeForContasProvisionadasView(Empresa empresa, ClienteFornecedor filtroCliente);

	// Buscar todas as contas vencidas.
	List<Object[]> getContasPagarReceberVencidasForContasProvisionadasView(Empresa empresa, ClienteFornecedor filtroCliente);

	// Buscar Por Tipo
	List<Object[]> getContasPagarReceberByTipoForContasProvisionadasView(Empresa empresa, PagarReceberEnum tipo, ClienteFornecedor filtroCliente);

	// Buscar por NumeroDocumentoOrigem
	List<Object[]> getContasPagarReceberByNumeroDocumentoOrigemForContasProvisionadasView(Empresa empresa, Long numeroDocumentoOrigem);

	// Buscar por ContasAgrupada
	List<Object[]> getContasPagarReceberByContasAgrupadaForContasProvisionadasView(Empresa empresa, Long numeroDocumentoOrigem);

	// Buscar contas baixadas
	List<Object[]> getContasPagarReceberForContasBaixadasView(Empresa empresa);

	// *****Buscar todas as contas baixadas****
	// Buscar por data vencimento
	List<Object[]> getContasPagarReceberByFiltrosForContasBaixadasView(Date dataInicio, Date dataFim, Empresa empresa, PagarReceberEnum tipo, String cliente);

	// Buscar por MaquinaCartao
	List<Object[]> getContasPagarReceberByFiltrosForContasCartaoBaixadasView(Date dataInicio, Date dataFim, Empresa empresa, PagarReceberEnum tipo, MaquinaCartao cartao);

	// Buscar por Tipo
	List<Object[]> getContasPagarReceberByTipoForContasBaixadasView(Empresa empresa, PagarReceberEnum tipo);

	// Buscar por ContasAgrupada
	List<Object[]> getContasPagarReceberByContasAgrupadaForContasBaixadasView(Empresa empresa, Long numeroDocumentoOrigem, boolean baixadas);

	// Buscar por NumeroDocumento
	List<Object[]> getContasPagarReceberByNumeroDocumentoForContasBaixadasView(Empresa empresa, Long numeroDocumentoOrigem);

	// Buscar todas
	List<Object[]> getContasPagarReceberCanceladasForContasCanceladasView(Empresa empresa);

	// ****Buscar todas as contas canceladas****
	// Filtra dataVencimento
	List<Object[]> getContasPagarReceberCanceladasForContasCanceladasView(Date dataInicio, Date dataFim, Empresa empresa);

	/**
	 * Overload of the single-argument findContaReparcelamento with an extra ContasAgrupadas
	 * filter. Callers choosing between them get different filtering for the same conta.
	 */
	ContaPagarReceber findContaReparcelamento(ContaPagarReceber conta, ContasAgrupadas contasAgrupadas);

	List<ContaPagarReceber> findContasBaixadasByContasAgrupada(ContasAgrupadas contasAgrupadas);

	/**
	 * Returns a boxed Long, so a caller that unboxes it gets a NullPointerException if an
	 * implementation returns null. Check for null before adding to it.
	 */
	Long findProximoNumeroGrupoParcelas();

}
