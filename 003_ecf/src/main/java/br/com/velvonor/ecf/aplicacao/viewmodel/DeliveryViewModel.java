/*
 * Drives the delivery-order screen. It validates and saves an order together with its client,
 * address and contact phone, and builds the order's items: one item per unit, add-ons, pizza
 * assembly and price tables. It spreads discount, delivery fee and interest over the items, and
 * hands the order to emission as a sales auxiliary, NFC-e or CF-e SAT. Most methods work on the
 * single current delivery held by the inherited service, and they recompute totals through
 * atualizarTotais after changing items. Other methods cancel orders and their linked documents,
 * move orders through their statuses, reprocess payments and settle fees with couriers, creating
 * payable accounts and cash movements.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowDeliveryCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowReciboAcertoEntregaCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.NullComponentesPizzaException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.DeliveryService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.services.TaxaEntregaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.EmissaoCupomFiscal;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.EmissaoNotaFiscalConsumidor;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContatoAdicional;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemDeliveryEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.delivery.AdicionalItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.FormaPagamentoDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemAgrupadoDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.SaborPizzaItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.StatusDeliveryEnum;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizzaProduto;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntrega;
import br.com.velvonor.ecf.telas.dialogs.AbrirFecharCaixaDialog;
import br.com.velvonor.ecf.telas.dialogs.DeliveryBuscaAdicionaisDialog;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.InformarCpfPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.MontagemPizzaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.RollbackException;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;

/**
 * Extends DeliveryService, so getDelivery(), salvar(), validar() and the find*ByDelivery lookups
 * used throughout come from that service. The current delivery it holds is the state that most
 * methods here read and change.
 */
public class DeliveryViewModel extends DeliveryService {

	private Logger log = Logger.getLogger(DeliveryViewModel.class);
	/**
	 * Shared title for save errors, used both in the log entry and in the error dialog of
	 * salvarRegistro.
	 */
	private static String ERROR_EXCEPTION = "Erro ao cadastrar/atualizar delivery no banco.";
	/**
	 * Collects every add-on entry created by buscarAdicionaisProdutos during this view model's
	 * life. verificarRemoverItensComplemento later drops the entries whose item has no id. If the
	 * setter replaces the list with null, new add-ons are simply not recorded.
	 */
	private List<AdicionalItemDelivery> listaNovosAdicionais = Lists.newArrayList();
	/**
	 * Set while an auxiliary, NFC-e or CF-e SAT emission is running, so that a second call is
	 * rejected with a warning. The emit methods clear it on the return paths that follow.
	 */
	private boolean documentoEmEmissao;

	/**
	 * Saves the current delivery in a fixed order: field checks, client resolution, start dates
	 * for new items, timestamp, phone check, number assignment, then salvar(). Any failure is
	 * shown to the user and reported as CANCEL_STATUS rather than thrown. For a RollbackException,
	 * the message of the chained SQLException is shown when ExceptionHelper finds one.
	 */
	public IStatus salvarRegistro() {
		try {
			// validarCampos returns false only when the user does not open the cash register.
			// Validation failures arrive as ValidationException and are handled by the catch
			// blocks below.
			if (!validarCampos()) {
				return Status.CANCEL_STATUS;
			}
			// A delivery-type order needs a client. A missing one is registered from the typed
			// data, and an existing one has its address compared. If the client is still null
			// afterwards, the save is cancelled; the warning was already shown.
			if (getDelivery().isDelivery()) {
				if (getDelivery().getCliente() == null) {
					getDelivery().setCliente(cadastrarClienteDelivery());
				}else {
					verificarEnderecoCliente();
				}
				if (getDelivery().getCliente() == null) {
					return Status.CANCEL_STATUS;
				}
			}else if (getDelivery().getCliente() == null) {
				getDelivery().setCliente(cadastrarClienteBalcao());
			}else {
				verificarEnderecoCliente();
			}
			// Only items without a start date are stamped, so items saved earlier keep their
			// original time when the order is edited.
			for (ItemDelivery item : getDelivery().getProdutos()) {
				if (item.getDataInicio() == null) {
					item.setDataInicio(new Date());
				}
			}
			getDelivery().setData(new Date());
			// Runs after client resolution because it needs the client's phones. Any new contact
			// is added to the client before salvar() runs.
			verificarTelefone();
			// A number is assigned only on the first save, which keeps it stable across later
			// edits.
			if(getDelivery().getNumeroDelivery() == null) {
				getDelivery().setNumeroDelivery(findNextNumeroDeliveryTipo());
			}
			salvar();
			log.info("Delivery salvo com sucesso");
		} catch (ValidationException e) {
			log.error("Erro ao validar delivery", e);
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (RollbackException e) {
			SQLException ex = ExceptionHelper.getNextException(e);
			log.error(ERROR_EXCEPTION, ex == null ? e : ex);
			MessageHelper.openErrorStatus(ERROR_EXCEPTION, ex == null ? e.getMessage() : ex.getMessage(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}catch (Exception e) {
			log.error(ERROR_EXCEPTION, e);
			MessageHelper.openErrorStatus(ERROR_EXCEPTION, e.getMessage(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		} 
		return Status.OK_STATUS;
	}

	/**
	 * Checks whether the delivery's phone already belongs to the client: first the client's main
	 * phone and mobile, reduced to digits, then each additional contact. The delivery phone is
	 * compared as stored, so it matches only if it holds digits alone. With no match, the user may
	 * add it as a ContatoAdicional named after the delivery's customer name. Skipped when there is
	 * no client or the client has no nomeFantasia.
	 */
	private void verificarTelefone() {
		boolean existente = false;
		if (getDelivery().getCliente() != null && getDelivery().getCliente().getNomeFantasia() != null) {
			String telefone = FormatterHelper.getNumbers(StringUtils.defaultString(getDelivery().getCliente().getTelefone()));
			String celular = FormatterHelper.getNumbers(StringUtils.defaultString(getDelivery().getCliente().getCelular()));
			if (telefone.equals(getDelivery().getTelefone()) || celular.equals(getDelivery().getTelefone())) {
				existente = true;
			}
			if (!existente) {
				for (ContatoAdicional contato : getDelivery().getCliente().getContatosAdicionais()) {
					telefone = FormatterHelper.getNumbers(StringUtils.defaultString(contato.getTelefone()));
					if (telefone.equals(getDelivery().getTelefone())) {
						existente = true;
						break;
					}
				}
				
			}
			if (!existente) {
				if (MessageHelper.openConfirm(new StringBuilder("Deseja salvar este contato adicional para o cliente ").append(getDelivery().getNomeCliente()).append(" ?").toString())) {
					ContatoAdicional contato = new ContatoAdicional();
					contato.setClienteFornecedor(getDelivery().getCliente());
					contato.setNome(getDelivery().getNomeCliente());
					contato.setTelefone(getDelivery().getTelefone());
					getDelivery().getCliente().getContatosAdicionais().add(contato);
				}
			}
		}
	}
	
	/**
	 * Looks for a client address equal to the delivery's address in all seven fields. CEP and city
	 * are compared exactly, with null read as empty; street, district, number, complement and
	 * reference are compared after normalizarString, ignoring case. Requires a non-null client.
	 * With no match, the user may store the delivery's address among the client's other addresses,
	 * with an empty identification.
	 */
	private void verificarEnderecoCliente() {
		ClienteFornecedor cliente = getDelivery().getCliente();
		boolean existente = false;
		for (Endereco endereco : cliente.getAllEnderecos()) {
			if (ObjectUtils.defaultIfNull(endereco.getCep(), "").equals(ObjectUtils.defaultIfNull(getDelivery().getCep(), "")) && 
					FormatterHelper.normalizarString(endereco.getEndereco()).equalsIgnoreCase(FormatterHelper.normalizarString(getDelivery().getEndereco())) &&
							FormatterHelper.normalizarString(endereco.getBairro()).equalsIgnoreCase(FormatterHelper.normalizarString(getDelivery().getBairro())) &&
									FormatterHelper.normalizarString(endereco.getNumero()).equalsIgnoreCase(FormatterHelper.normalizarString(getDelivery().getNumeroEndereco())) &&
											ObjectUtils.defaultIfNull(FormatterHelper.normalizarString(endereco.getComplemento()), "").equalsIgnoreCase(ObjectUtils.defaultIfNull(FormatterHelper.normalizarString(getDelivery().getComplemento()), "")) &&
													ObjectUtils.defaultIfNull(FormatterHelper.normalizarString(endereco.getReferencia()), "").equalsIgnoreCase(ObjectUtils.defaultIfNull(FormatterHelper.normalizarString(getDelivery().getReferencia()), "")) &&
															ObjectUtils.defaultIfNull(getDelivery().getCidade(), "").equals(ObjectUtils.defaultIfNull(endereco.getMunicipio(), ""))) {
				existente = true;
				break;
			}
		}
		if (!existente) {
			// The code treats answer YES_ID as the affirmative choice of the yes/no dialog; the same
			// convention is used throughout this class.
			if (MessageHelper.openQuestionYesNo("Deseja cadastrar novo endereço?") == IDialogConstants.YES_ID) {
				Endereco endereco = cliente.novoEndereco();
				endereco.setIdentificacao("");
				endereco.setBairro(getDelivery().getBairro());
				endereco.setCep(getDelivery().getCep());
				endereco.setEndereco(getDelivery().getEndereco());
				endereco.setMunicipio(getDelivery().getCidade());
				endereco.setNumero(getDelivery().getNumeroEndereco());
				endereco.setReferencia(getDelivery().getReferencia());
				endereco.setComplemento(getDelivery().getComplemento());
				cliente.getOutrosEnderecos().add(endereco);
			}
		}
	}

	/**
	 * Runs the password and confirmation steps of validarExcluirRegistro first. The cancellation,
	 * with its handling of linked documents, runs only when they return OK.
	 */
	public IStatus excluirRegistro() {
		if(!validarExcluirRegistro(getDelivery()).isOK() ) {
			return Status.CANCEL_STATUS;	
		}
		excluirRegistro(getDelivery());
		return Status.OK_STATUS;
	}
	
	public IStatus validarExcluirRegistro(Delivery delivery) {
		return validarExcluirRegistro(Lists.newArrayList(delivery));
	}
	
	/**
	 * Asks for a password first when the company preference requires it, then for confirmation.
	 * For a single delivery, the message shows its number and its total formatted as currency. The
	 * list must hold at least one delivery, because get(0) is read otherwise. Returns OK only when
	 * both steps succeed.
	 */
	public IStatus validarExcluirRegistro(List<Delivery> deliverys) {
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaDelivery()) {
			SolicitacaoSenhaDialog dialogSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_DELIVERY);
			if (dialogSenha.open() != Window.OK) {
				return Status.CANCEL_STATUS;
			}
		}
		String mensagem;
		if(deliverys.size() > 1 ) {
			mensagem =  "Deseja cancelar os deliveries?";
		}else {
			mensagem =  new StringBuilder("Deseja cancelar o delivery Nº ").append(deliverys.get(0).getNumeroDelivery()).append(" no valor de ").append(NumberFormat.getCurrencyInstance().format(deliverys.get(0).getValorTotalDocumento())).append("?").toString();
			
		}
		
		if (MessageHelper.openConfirm(mensagem)) {
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
	}
	
	/**
	 * Looks up the auxiliary, NFC-e and CF-e SAT linked to the delivery. When none exists or the
	 * one found is already cancelled, only the delivery's status changes. Otherwise the user must
	 * agree; the delivery is then cancelled, and so is the first linked document found, in the
	 * order auxiliary, NFC-e, CF-e, through its own view model. Declining changes nothing and
	 * shows an error notice. Exceptions are logged and shown, not thrown.
	 */
	public void excluirRegistro(Delivery delivery) {
		try {
			AuxiliarVenda auxiliarDelivery = findAuxiliarByDelivery(delivery);
			NotaFiscalConsumidor notaDelivery = findNFCByDelivery(delivery);
			CupomFiscal cupomDelivery = findSATByDelivery(delivery);
			
			if (verificarDocumentoCancelado(auxiliarDelivery, notaDelivery, cupomDelivery)) {
				cancelarDelivery(delivery);
				return;
			}
			if (MessageHelper.openQuestionWarnYesNo("Este delivery possui um documento vinculado deseja cancelar ?") == IDialogConstants.YES_ID) {
				cancelarDelivery(delivery);
				if(auxiliarDelivery != null) {
					cancelarAuxiliarDelivery(auxiliarDelivery);
					return;
				}
				if(notaDelivery != null) {
					cancelarNotaDelivery(notaDelivery);
					return;
				}
				if(cupomDelivery != null) {
					cancelarCupomDelivery(cupomDelivery);
					return;
				}
			} else {
				NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível cancelar o delivery pois possuí um documento vinculado");
				return;
			}
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao cancelar delivery", e.toString());
			log.error(e);
		}
	}

	/**
	 * Cancels only the delivery itself, without looking for linked documents. Errors are shown and
	 * logged.
	 */
	public void excluirRegistroByNota(Delivery delivery) {
		try {			
			cancelarDelivery(delivery);
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao cancelar delivery", e.toString());
			log.error(e);
		}
	}
	
	/**
	 * Marks the delivery CANCELADA, persists it and shows a success notice; linked documents are
	 * not touched here.
	 */
	private void cancelarDelivery(Delivery delivery) {
		delivery.setStatus(StatusDeliveryEnum.CANCELADA);
		salvar(delivery);
		NotifierHelper.notifySuccess("Cancelada com sucesso","Delivery foi cancelado com sucesso!");
	}

	/**
	 * Returns true when the delivery can be cancelled without touching any document. That holds
	 * when the auxiliary is flagged cancelled, when the NFC-e return code is one of the two listed
	 * values, when the CF-e SAT return code is the listed value, or when no document exists at
	 * all. Codes are compared ignoring case.
	 */
	private boolean verificarDocumentoCancelado(AuxiliarVenda auxiliarDelivery, NotaFiscalConsumidor notaDelivery, CupomFiscal cupomDelivery) {
		if ((auxiliarDelivery != null && auxiliarDelivery.getCancelada()) || 
				(notaDelivery != null && (notaDelivery.getCodigoRetorno().equalsIgnoreCase("101") || notaDelivery.getCodigoRetorno().equalsIgnoreCase("218"))) ||
				(cupomDelivery != null && cupomDelivery.getCodigoRetornoSat().equalsIgnoreCase("07000")) ||
				(auxiliarDelivery == null && notaDelivery == null && cupomDelivery == null)) {
			return true;
		}
		return false;
	}
	
	private void cancelarCupomDelivery(CupomFiscal cupomFiscal) {
		// Delegates to a new CupomFiscalViewModel, which handles success and failure itself.
		new CupomFiscalViewModel().cancelarCupomFiscal(cupomFiscal);
		return;
	}

	private void cancelarNotaDelivery(NotaFiscalConsumidor nota ) {
		// Passes the cancellation view identifier string through to NotaFiscalConsumidorViewModel
		// unchanged.
		new NotaFiscalConsumidorViewModel().cancelarNotaFiscal(nota, "br.com.velvonor.ecf.view.CancelamentoNFesView");
		return;
	}

	private void cancelarAuxiliarDelivery(AuxiliarVenda auxiliarDelivery) {
		new AuxiliarVendaViewModel().cancelarAuxiliarVenda(auxiliarDelivery);
		return;
	}
	
	/**
	 * The checks run in order and stop at the first failure, so the message names the first
	 * problem found. validar() runs before the cash-register prompt, so invalid data fails without
	 * that prompt appearing. Street, number, district and phone are required only for
	 * delivery-type orders; the customer name is always required. When the validation preference
	 * is on, at least one delivery fee must be registered.
	 */
	private boolean validarCampos() throws ValidationException {
		validar(getDelivery());
		
		if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois salvar o delivery.")) {
			return false;
		}

		if (getDelivery().getProdutos().isEmpty()) {
			throw new ValidationException("Não foi adicionado nenhum produto ao delivery. Adicione ao menos um item.", null);
		}

		// A negative total means the discounts exceed the sale value; for example, items worth 50
		// with 60 of discount give -10.
		if (delivery.getValorTotalDocumento().compareTo(BigDecimal.ZERO) < 0) {
			throw new ValidationException("O valor dos descontos é maior que o valor de venda.", null);
		}
		if (delivery.isDelivery() && StringUtils.isBlank(delivery.getEndereco())) {
			throw new ValidationException("Informe o endereço.", null);
		}
		
		if (delivery.isDelivery() && StringUtils.isBlank(delivery.getNumeroEndereco())) {
			throw new ValidationException("Informe o número do endereço.", null);
		}
		
		if (delivery.isDelivery() && StringUtils.isBlank(delivery.getBairro())) {
			throw new ValidationException("Informe o bairro.", null);
		}
		
		if (delivery.isDelivery() && StringUtils.isBlank(delivery.getTelefone())) {
			throw new ValidationException("Informe o telefone ", null);
		}
		
		if (StringUtils.isBlank(delivery.getNomeCliente())) {
			throw new ValidationException("Informe o nome do cliente ", null);
		}
		
		if (new TaxaEntregaViewModel().findAll().isEmpty() && PreferenciaHelper.getPreferenciaEmpresaLogada().isValidarTaxaEntrega()) {
			throw new ValidationException("Não há taxa de entrega padrão cadastrada!", null);
		}

		return true;
	}


	public void calcularValorTotalDesconto() {
		delivery.calcularValorTotalDesconto();
	}

	public void calcularValorPagoTroco() {
		delivery.calcularValorPagoTroco();
	}

	/**
	 * Recomputes all totals in a fixed order: spread the delivery fee over the items, then
	 * discount, interest, the overall total, and finally amount paid and change. Only the last
	 * vararg is used as the service-fee symbol: ("a", "b") uses "b", and no argument passes an
	 * empty string. The fee spreading reads the document total as it stood before this
	 * recalculation.
	 */
	public void atualizarTotais(String... taxaServicoSelecionado) {
		String simbolo = "";
		for (String taxa : taxaServicoSelecionado) {
			simbolo = taxa;
		}
		lancarValorTaxa(delivery.getTaxaEntrega());
		delivery.calcularValorTotalDesconto();
		delivery.calcularValorTotalJuros();
		delivery.atualizarValorTotal(simbolo);
		delivery.calcularValorPagoTroco();
	}

	/**
	 * Copies all seven address fields from the chosen address into the delivery, so null fields in
	 * that address overwrite typed values too.
	 */
	public void setEnderecoDelivery(Endereco endereco) {
		getDelivery().setCep(endereco.getCep());
		getDelivery().setEndereco(endereco.getEndereco());
		getDelivery().setBairro(endereco.getBairro());
		getDelivery().setNumeroEndereco(endereco.getNumero());
		getDelivery().setCidade(endereco.getMunicipio());
		getDelivery().setReferencia(endereco.getReferencia());
		getDelivery().setComplemento(endereco.getComplemento());
	}

	/**
	 * Clears the same seven fields that setEnderecoDelivery fills.
	 */
	public void limparEndereco() {
		getDelivery().setCep(null);
		getDelivery().setEndereco(null);
		getDelivery().setBairro(null);
		getDelivery().setNumeroEndereco(null);
		getDelivery().setCidade(null);
		getDelivery().setReferencia(null);
		getDelivery().setComplemento(null);
	}
	
	/**
	 * Spreads a discount over the items in proportion to each item's total. A fixed amount is
	 * first turned into a percentage of the order total; a percentage is turned into the fixed
	 * amount to distribute. Each item takes its share, capped by what is left, and the last item
	 * takes the whole remainder, which absorbs rounding. Example: 10 off a 200 order with items of
	 * 120 and 80 gives 5%, so the first item gets 6 and the second the remaining 4.
	 */
	public void lancarDesconto(BigDecimal desconto, boolean isPercentual) {
		BigDecimal descontoItem;
		int quantidadeItens = delivery.getProdutos().size();
		BigDecimal totalDesconto;

		if (!isPercentual) {
			if (delivery.getValorTotal().compareTo(desconto) < 0) {
				NotifierHelper.notifyErro("Ocorreu um erro", new StringBuilder("Não é possível dar ").append(DecimalFormat.getCurrencyInstance().format(desconto)).append(" de desconto!").toString());
			}
			totalDesconto = desconto;
			desconto = MoneyHelper.dividir(desconto.multiply(MoneyHelper.ONE_HUNDRED), delivery.getValorTotal());
		}else {
			totalDesconto = MoneyHelper.dividir(MoneyHelper.multiplicar(desconto, delivery.getValorTotal()), MoneyHelper.ONE_HUNDRED);
		}
		
		for (ItemDelivery item : delivery.getProdutos()) {
			if (quantidadeItens == 1) {
				descontoItem = totalDesconto;
			}else {
				descontoItem = MoneyHelper.dividir(item.getValorTotal().multiply(desconto), MoneyHelper.ONE_HUNDRED);
			}
			// An item receives its share only if its value after existing discount is greater than
			// the share. quantidadeItens drops only for items that receive a share, so the
			// remainder goes to the final item only after every earlier item was accepted.
			if (item.getValorTotal().subtract(item.getDesconto()).compareTo(descontoItem) > 0) {
				if ((totalDesconto.subtract(descontoItem)).compareTo(BigDecimal.ZERO) >= 0) {
					item.setDesconto(item.getDesconto().add(descontoItem));
				}else {
					item.setDesconto(item.getDesconto().add(totalDesconto));
				}
				
				// Totals, including the spread of the delivery fee, are recomputed after each item
				// receives its share.
				atualizarTotais();
				if ((totalDesconto.subtract(descontoItem)).compareTo(BigDecimal.ZERO) >= 0) {
					totalDesconto = totalDesconto.subtract(descontoItem);					
				}else {
					totalDesconto = BigDecimal.ZERO;		
				}
				quantidadeItens--;
			}
		}
	}

	/**
	 * Spreads the delivery fee over the items in proportion to each item's total, replacing any
	 * fee the item had rather than adding to it. The fee becomes a percentage of the document
	 * total; each item gets its share capped by what is left, and the last item gets the
	 * remainder. Example: a fee of 5 on a 100 document with items of 60 and 40 is 5%, so the first
	 * item gets 3 and the second the remaining 2. A null fee leaves the items unchanged.
	 */
	public void lancarValorTaxa(BigDecimal taxaEntrega) {
		if (taxaEntrega == null) {
			return;
		}
		BigDecimal taxaItem;
		int quantidadeItens = delivery.getProdutos().size();
		BigDecimal totalTaxa = taxaEntrega;

		// With a zero fee or a non-positive document total, the amount is not turned into a
		// percentage. A zero fee still resets every item's fee to zero.
		if (taxaEntrega.compareTo(BigDecimal.ZERO) > 0 && delivery.getValorTotalDocumento().compareTo(BigDecimal.ZERO) > 0) {
			taxaEntrega = MoneyHelper.dividir(taxaEntrega.multiply(MoneyHelper.ONE_HUNDRED), delivery.getValorTotalDocumento());
		}
		
		
		for (ItemDelivery item : delivery.getProdutos()) {
			if (quantidadeItens == 1) {
				taxaItem = totalTaxa;
			}else {
				taxaItem = MoneyHelper.dividir(item.getValorTotal().multiply(taxaEntrega), MoneyHelper.ONE_HUNDRED);
			}
			
			if ((totalTaxa.subtract(taxaItem)).compareTo(BigDecimal.ZERO) >= 0) {
				item.setValorTaxa(taxaItem);
			}else {
				item.setValorTaxa(totalTaxa);
			}				
			
			if ((totalTaxa.subtract(taxaItem)).compareTo(BigDecimal.ZERO) >= 0) {
				totalTaxa = totalTaxa.subtract(taxaItem);
			}else {
				totalTaxa = BigDecimal.ZERO;
			}
			quantidadeItens--;
		}
	}
		
	/**
	 * True only when the delivery reports itself open and was not invoiced in advance.
	 */
	public boolean isAberta(Delivery delivery) {
		if (delivery.isAberta() && !delivery.isFaturadoAntecipadamente()) {
			return true;
		}
		return false;
	}
	
	public boolean isAberta() {
		return isAberta(getDelivery());
	}

	/**
	 * Compares against enum names, so the argument must match the status's toString() exactly.
	 * FECHADA and CANCELADA give false.
	 */
	public boolean isAberta(String status) {
		return (Arrays.asList(StatusDeliveryEnum.ABERTA.toString(), StatusDeliveryEnum.PRONTO_ENTREGA.toString(), StatusDeliveryEnum.CONFERIDA.toString(), StatusDeliveryEnum.SAIU_ENTREGA.toString())).contains(status);
	}
	
	public boolean isFaturadoAntecipadamente(Delivery delivery) {
		return delivery.isFaturadoAntecipadamente();
	}
	
	public boolean isFaturadoAntecipadamente() {
		return isFaturadoAntecipadamente(getDelivery());
	}
	
	/**
	 * Adds the items to the current delivery held by this view model.
	 */
	public List<ItemDelivery> adicionarItemDelivery(Produto produto, BigDecimal quantidade, BigDecimal totalDesconto, BigDecimal valorUnitario, Produto kitProduto) throws NullComponentesPizzaException {
		return adicionarItemDelivery(produto, quantidade, totalDesconto, valorUnitario, delivery, kitProduto);
	}
	
	/**
	 * Creates the order items for a product, adds each to the given delivery and returns the new
	 * items. A whole quantity gives one item of quantity 1 per unit, each going through add-ons
	 * and pizza assembly; a kit gives a single item carrying the full quantity. A fractional, zero
	 * or negative quantity gives one item with that quantity and the caller's discount, without
	 * add-on prompts or an initial status. Example: 3 gives three items of 1, 2.5 gives one item
	 * of 2.5, and a kit of 3 gives one item of 3.
	 */
	public List<ItemDelivery> adicionarItemDelivery(Produto produto, BigDecimal quantidade, BigDecimal totalDesconto, BigDecimal valorUnitario, Delivery delivery, Produto kitProduto) throws NullComponentesPizzaException {
		int qtdeInt = 0;
		// qtdeInt stays 0 for fractional quantities, which sends them to the single-item branch.
		// Whole values such as 3.00 compare equal to their floor.
		if (quantidade.compareTo(quantidade.setScale(0, RoundingMode.FLOOR)) == 0) {
			qtdeInt = quantidade.intValue();
		}
		
		List<ItemDelivery> listItens = Lists.newArrayList();
		
		if (qtdeInt > 0) {
			for (int i = 0; i < qtdeInt; i++) {
				ItemDelivery item = new ItemDelivery();
				item.setDelivery(delivery);
				item.setProduto(produto);
				item.setKitProduto(kitProduto);
				// A kit item's description is the kit's internal code in brackets, followed by the
				// product description.
				item.setDescricaoProduto(kitProduto != null ? new StringBuilder("Kit[").append(kitProduto.getCodigoInterno()).append("] ").append(produto.getDescricao()).toString(): produto.getDescricao());
				item.setValorItem(valorUnitario);
				item.setValorItemAVista(valorUnitario);
				// The credit price falls back to the unit price when the product has none.
				item.setValorItemPrazo(produto.getValorAPrazo() != null ? produto.getValorAPrazo() : valorUnitario);
				setarStatusInicialParaItemDelivery(produto, item);
				item.setQuantidade(kitProduto != null ? quantidade : BigDecimal.ONE);
				if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoExibirAdicionaisProduto()) {
					buscarAdicionaisProdutos(item, false, false);
					// If a mandatory add-on was not chosen, no further units are added and only the
					// items added so far are kept; those items are already in the delivery.
					if(item.getProduto().isObrigatorioInformarAdicional() && item.getAdicionais().isEmpty()) {
						break;
					}
				}
				// A fixed pizza copies size, type, border and flavors from the product. A
				// personalized pizza needs the assembly dialog, whose price and description
				// replace the item's. Cancelling the dialog throws NullComponentesPizzaException,
				// and units added in earlier iterations stay in the delivery.
				if (item.getProduto().isComponentePizza()) {
					if (!item.getProduto().getPizza().isMontagemPersonalizada()) {
						item.setTamanhoPizza(item.getProduto().getPizza().getTamanho());
						item.setTipoPizza(item.getProduto().getPizza().getTipo());
						item.setBordaPizza(item.getProduto().getPizza().getBorda());
						for (SaborPizzaProduto sabor : item.getProduto().getPizza().getSabores()) {
							SaborPizzaItemDelivery saborGourmet = new SaborPizzaItemDelivery();
							saborGourmet.setItemDelivery(item);
							saborGourmet.setSabor(sabor.getSabor());
							item.getSaboresPizza().add(saborGourmet);
						}
					}else {
						MontagemPizzaDialog dialog = new MontagemPizzaDialog(item);
						if (dialog.open() == Window.OK) {
							item.setValorItem(item.getValorTotalPizza());
							item.setDescricaoProduto(item.getDescricaoComponentesPizza());
						}else {
							throw new NullComponentesPizzaException();
						}
					}
				}
				delivery.adicionarProduto(item);
				// Discounts are refreshed against every item of the current delivery before this
				// item's total is computed.
				ProdutoHelper.atualizarDescontos(item, getDelivery().getProdutos());
				item.calcularValorTotal();
				listItens.add(item);
				// A kit item already holds the full quantity, so the loop stops after one item.
				if(kitProduto != null) {
					break;
				}
			}
		}else {
			ItemDelivery item = new ItemDelivery();
			item.setDelivery(delivery);
			item.setProduto(produto);
			item.setKitProduto(kitProduto);
			item.setDescricaoProduto(kitProduto != null ? new StringBuilder("Kit[").append(kitProduto.getCodigoInterno()).append("] ").append(produto.getDescricao()).toString(): produto.getDescricao());
			item.setValorItem(valorUnitario);
			if (item.getProduto().isComponentePizza()) {
				if (!item.getProduto().getPizza().isMontagemPersonalizada()) {
					item.setTamanhoPizza(item.getProduto().getPizza().getTamanho());
					item.setTipoPizza(item.getProduto().getPizza().getTipo());
					item.setBordaPizza(item.getProduto().getPizza().getBorda());
					for (SaborPizzaProduto sabor : item.getProduto().getPizza().getSabores()) {
						SaborPizzaItemDelivery saborGourmet = new SaborPizzaItemDelivery();
						saborGourmet.setItemDelivery(item);
						saborGourmet.setSabor(sabor.getSabor());
						item.getSaboresPizza().add(saborGourmet);
					}
				}else {
					MontagemPizzaDialog dialog = new MontagemPizzaDialog(item);
					if (dialog.open() == Window.OK) {
						item.setValorItem(item.getValorTotalPizza());
						item.setDescricaoProduto(item.getDescricaoComponentesPizza());
					}else {
						throw new NullComponentesPizzaException();
					}
				}
			}
			item.setValorItemAVista(valorUnitario);
			item.setValorItemPrazo(produto.getValorAPrazo() != null ? produto.getValorAPrazo() : valorUnitario);
			// Only this branch applies the caller's totalDesconto; the per-unit items above are
			// not given it.
			item.setDesconto(totalDesconto);
			item.setQuantidade(quantidade);
			item.calcularValorTotal();
			delivery.adicionarProduto(item);
			ProdutoHelper.atualizarDescontos(item, getDelivery().getProdutos());
			item.calcularValorTotal();
			listItens.add(item);
		}
		
		// Price tables run last and override the unit price set above. With the price-table
		// preference, the delivery's table is used. Otherwise, with the per-product preference,
		// the product's default table is used, or one the user picks when the product has tables
		// but no default. The total is then reset to unit price times quantity, for example 12.50
		// × 2 = 25.00.
		for(ItemDelivery item : listItens ) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
				TabelaPreco tabelaPreco = delivery.getTabelaPreco();
				if (tabelaPreco != null) {
					item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPreco));
					item.setValorTotal(item.getValorItem().multiply(item.getQuantidade()));
				}
			} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
				TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();  
				TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(item.getProduto());
				if (tabelaPrecoPadrao == null && !item.getProduto().getProdutoTabelasPreco().isEmpty()) {
					tabelaPrecoPadrao =  DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(item.getProduto()), false);
				}
				if(tabelaPrecoPadrao != null) {
					item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPrecoPadrao));
					item.setValorTotal(item.getValorItem().multiply(item.getQuantidade()));
				}
			}
		}
		return listItens;
	}
	
	/**
	 * Maps the product's gourmet status onto the delivery item status. A null status means PEDIDO;
	 * a status outside the three mapped ones leaves the item's status as it was.
	 */
	private void setarStatusInicialParaItemDelivery(Produto produto, ItemDelivery item) {
		if (produto.getStatusGourmet() != null) {
			if (produto.getStatusGourmet().equals(StatusItemContaGourmetEnum.PEDIDO)) {
				item.setStatusItem(StatusItemDeliveryEnum.PEDIDO);
			} else if (produto.getStatusGourmet().equals(StatusItemContaGourmetEnum.EM_PREPARO)) {
				item.setStatusItem(StatusItemDeliveryEnum.EM_PREPARO);
			} else if (produto.getStatusGourmet().equals(StatusItemContaGourmetEnum.ENTREGUE)) {
				item.setStatusItem(StatusItemDeliveryEnum.ENTREGUE);
			}
		} else {
			item.setStatusItem(StatusItemDeliveryEnum.PEDIDO);
		}
	}
	
	/**
	 * Opens the add-on dialog when the product allows add-ons or optionals. Each chosen add-on
	 * becomes as many entries of quantity 1 as the integer part of its quantity: quantity 2 at
	 * 3.00 gives two entries and raises the item's surcharge by 6.00, while 1.5 gives one entry.
	 * An entry costs its value only when it adds something and is not flagged as without value;
	 * entries without value are marked optional. When the product allows neither, a warning
	 * appears only if alertaAdicionalDuplicado is set.
	 */
	public void buscarAdicionaisProdutos(ItemDelivery item, boolean alertaAdicionalDuplicado, boolean focusOpcional) {
		if(item == null || item.getProduto() == null) {
			return;
		}
		if (ProdutoHelper.isPermiteAdicional(item.getProduto()) || ProdutoHelper.isPermiteOpcional(item.getProduto())) {
			DeliveryBuscaAdicionaisDialog dialog = new DeliveryBuscaAdicionaisDialog(item, focusOpcional);
			if (dialog.open() == Window.OK) {
				for (AdicionalProduto adicional : dialog.getListAdicionais()) {
					for (int i=0; i < adicional.getQuantidade().toBigInteger().intValue(); i++) {
						BigDecimal valorAcrescimo = BigDecimal.ZERO;
						AdicionalItemDelivery adicionalItem = new AdicionalItemDelivery();
						adicionalItem.setAdicional(adicional);
						adicionalItem.setItemitemDelivery(item);
						adicionalItem.setQuantidade(BigDecimal.ONE);
						
						if (adicional.getAdicionando() && !adicional.isSemValor()) {
							adicionalItem.setValor(adicional.getValor());
						} else {
							adicionalItem.setValor(BigDecimal.ZERO);
						}
						
						adicionalItem.setAdicionando(adicional.getAdicionando());
						item.adicionarAdicional(adicionalItem);
						
						valorAcrescimo = valorAcrescimo.add(adicionalItem.getValor());
						if(adicional.isSemValor()) {
							adicionalItem.setOpcional(true);
						}
						item.setAcrescimo(item.getAcrescimo().add(valorAcrescimo));
						item.calcularValorTotal();
						if (listaNovosAdicionais != null) {
							listaNovosAdicionais.add(adicionalItem);
						}
					}
				}
			}
		}else {
			if(alertaAdicionalDuplicado) {
				NotifierHelper.notifyWarn("Atenção!", "O produto não possui adicionais vinculados!"); 
			}
		}
	}
	
	/**
	 * Removes the selected items after confirmation and recomputes totals; nothing changes when
	 * the user declines.
	 */
	public IStatus cancelarItensSelecionados(List<ItemDelivery> itensSelecionados) {
		if (MessageHelper.openQuestionYesNo("Deseja realizar o estorno dos itens selecionados?") != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}
		getDelivery().getProdutos().removeAll(itensSelecionados);
		atualizarTotais();
		return Status.OK_STATUS;
	}
	
	/**
	 * Removes an add-on after confirmation and takes its value off the item's surcharge: a 3.00
	 * add-on on a 6.00 surcharge leaves 3.00. Totals are then recomputed.
	 */
	public IStatus removerAdicionalItem(AdicionalItemDelivery adicional) {
		if (MessageHelper.openQuestionYesNo("Deseja remover o adicional selecionado?") != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}
		ItemDelivery item = adicional.getItemDelivery(); 
		item.removerAdicional(adicional);
		item.setAcrescimo(item.getAcrescimo().subtract(adicional.getValor()));
		item.calcularValorTotal();
		atualizarTotais();
		return Status.OK_STATUS;
	}
	
	/**
	 * Builds one summary row per product. For each item, it sums over all items of the same
	 * product their quantity, cash and credit totals, discount and service fee. Each item repeats
	 * this scan, so keeping one row per product relies on ItemAgrupadoDelivery equality in the
	 * contains check. The row total is the credit or cash total, minus discount, plus service fee.
	 * Example: two items of one product at 10.00 each, with 1.00 discount each and no fee, give
	 * quantity 2, unit 10.00 and total 18.00. The grouped unit price is also written back into
	 * each item's cash and credit prices.
	 */
	public List<ItemAgrupadoDelivery> getItensAgrupados() {
		List<ItemDelivery> itensConta = delivery.getProdutos();
		List<ItemAgrupadoDelivery> itensAgrupados = Lists.newArrayList();

		for (ItemDelivery item : itensConta) {
			BigDecimal qtde = BigDecimal.ZERO;
			BigDecimal valorTotal = BigDecimal.ZERO;
			BigDecimal descontoTotal = BigDecimal.ZERO;
			BigDecimal valorUnitario = BigDecimal.ZERO;
			BigDecimal valorTotalPrazo = BigDecimal.ZERO;
			BigDecimal valorTaxaServico = BigDecimal.ZERO;

			for (int i = 0; i < itensConta.size(); i++) {
				if (item.getProduto().equals(itensConta.get(i).getProduto())) {
					qtde = qtde.add(itensConta.get(i).getQuantidade());
					valorTotal = valorTotal.add(itensConta.get(i).getValorTotal());
					valorTotalPrazo = valorTotalPrazo.add(itensConta.get(i).getValorTotalPrazo().add(itensConta.get(i).getValorDescontoPrazo() != null ? itensConta.get(i).getValorDescontoPrazo() : BigDecimal.ZERO));
					// Credit sales use the credit discount, with null read as zero; cash sales use
					// the item's regular discount.
					descontoTotal = descontoTotal.add(itensConta.get(i).getDelivery().isVendaAPrazo() ? (itensConta.get(i).getValorDescontoPrazo() != null ? itensConta.get(i).getValorDescontoPrazo() : BigDecimal.ZERO) : itensConta.get(i).getValorDesconto());
					valorTaxaServico = valorTaxaServico.add(itensConta.get(i).getValorTaxaServico());
					valorUnitario = valorTotal.divide(qtde, 2);
				}
			}
			
			// A product whose quantities sum to zero, for example +1 and -1, produces no row.
			if (qtde.compareTo(BigDecimal.ZERO) != 0) {
				ItemAgrupadoDelivery itemAgrupado = new ItemAgrupadoDelivery();
				itemAgrupado.setProduto(item.getProduto());
				itemAgrupado.setQuantidade(qtde);
				itemAgrupado.setValorItem(valorUnitario);
				item.setValorItemAVista(valorUnitario);
				item.setValorItemPrazo(item.getProduto().getValorAPrazo() != null ? item.getProduto().getValorAPrazo() : valorUnitario);
				itemAgrupado.setValorTotal(item.getDelivery().isVendaAPrazo() ? valorTotalPrazo.subtract(descontoTotal).add(valorTaxaServico) : valorTotal.subtract(descontoTotal).add(valorTaxaServico));
				itemAgrupado.setDesconto(descontoTotal);

				if (!itensAgrupados.contains(itemAgrupado)) {
					itensAgrupados.add(itemAgrupado);
				}
			}
		}
		return itensAgrupados;
	}
	
	/**
	 * Picks the fee by falling back step by step: district and city, then city alone, then the
	 * default fees, taking the first result at each step. Counter orders, and orders with neither
	 * district nor city, get a zero fee. When nothing is found, the fee is left as it was, with a
	 * warning if the validation preference is on.
	 */
	public void findTaxaEntrega() {
		if (!getDelivery().isBalcao() && (!StringUtils.isBlank(getDelivery().getBairro()) || getDelivery().getCidade() != null)) {
			TaxaEntregaService service = new TaxaEntregaService();
			List<TaxaEntrega> listTaxa = service.findTaxaByBairroCidade(getDelivery().getBairro(), getDelivery().getCidade());
			if (listTaxa.isEmpty()) {
				listTaxa = service.findTaxaByBairroCidade(null, getDelivery().getCidade());
			}
			TaxaEntrega taxa = null;
			if (!listTaxa.isEmpty()) {
				taxa = listTaxa.get(0);
			}
			if(taxa == null) {
				listTaxa = service.findTaxaEntregaPadrao();
				if (!listTaxa.isEmpty()) {
					taxa = listTaxa.get(0);
				}
			}	
			if (taxa == null && PreferenciaHelper.getPreferenciaEmpresaLogada().isValidarTaxaEntrega()) {
				NotifierHelper.notifyWarn("Taxa de entrega", "Não há taxa de entrega padrão cadastrada!");
				return;
			}
			if (taxa != null) {
				getDelivery().setTaxaEntrega(taxa.getValor());	
			}
		}else {
			getDelivery().setTaxaEntrega(BigDecimal.ZERO);
		}
	}

	/**
	 * Builds a client from the typed order data and returns it saved, returns an existing client
	 * found by CPF/CNPJ, or returns null after a warning. A blank CPF is set to eleven zeros on
	 * both the client and the order. That value skips the CPF check and the lookup by CPF, but
	 * registration is then blocked when findByNome reports the name. A valid CPF that matches a
	 * stored client switches the order to that client, takes its name and compares the address.
	 */
	private ClienteFornecedor cadastrarClienteDelivery() {
		ClienteFornecedor cliente = new ClienteFornecedor();
		cliente.setBairro(getDelivery().getBairro());
		cliente.setTelefone(getDelivery().getTelefone());
		cliente.setCep(getDelivery().getCep());
		cliente.setCpfCnpj(getDelivery().getCpfCliente());

		if (cliente.getCpfCnpj() ==  null || StringUtils.isBlank(cliente.getCpfCnpj())) {
			cliente.setCpfCnpj("00000000000");
			getDelivery().setCpfCliente("00000000000");
		}
		cliente.setEndereco(getDelivery().getEndereco());
		cliente.setMunicipio(getDelivery().getCidade());
		cliente.setNomeFantasia(getDelivery().getNomeCliente());
		cliente.setNumero(getDelivery().getNumeroEndereco());
		cliente.setReferencia(getDelivery().getReferencia());
		cliente.setComplemento(getDelivery().getComplemento());
		if (!getDelivery().getCpfCliente().equals("00000000000") && !ValidatorHelper.isCpfCnpjValido(getDelivery().getCpfCliente())) {
			MessageHelper.openWarning("CPF/CNPJ inválido, verifique novamente");
			return null;
		}else {
			if (new ClienteFornecedorService().findByNome(getDelivery().getNomeCliente()) && getDelivery().getCpfCliente().equals("00000000000")) {
				MessageHelper.openWarning("Cliente já cadastrado, selecione ele pelo botão");
				return null;
			}else {
				if (!getDelivery().getCpfCliente().equals("00000000000") ) {
					ClienteFornecedor clienteTemp = new ClienteFornecedorService().getClienteFornecedor(getDelivery().getCpfCliente());
					if (clienteTemp != null) {
						delivery.setNomeCliente(clienteTemp.getNome());
						delivery.setCliente(clienteTemp);
						verificarEnderecoCliente();
						return clienteTemp;
					}
				}
				new ClienteFornecedorViewModel().salvar(cliente);
			}
		}
		return cliente;
	}

	/**
	 * Counter variant. When phone, name, street, district and number are all non-null, the client
	 * is saved straight away, with no CPF or name checks. Otherwise it runs the same CPF and name
	 * checks as the delivery variant but never saves a new client, so it returns either an
	 * existing client found by CPF or null.
	 */
	private ClienteFornecedor cadastrarClienteBalcao() {
		ClienteFornecedor cliente = new ClienteFornecedor();
		cliente.setBairro(getDelivery().getBairro());
		cliente.setTelefone(getDelivery().getTelefone());
		cliente.setCep(getDelivery().getCep());
		cliente.setCpfCnpj(getDelivery().getCpfCliente());

		if (cliente.getCpfCnpj() ==  null || StringUtils.isBlank(cliente.getCpfCnpj())) {
			cliente.setCpfCnpj("00000000000");
			getDelivery().setCpfCliente("00000000000");
		}
		cliente.setEndereco(getDelivery().getEndereco());
		cliente.setMunicipio(getDelivery().getCidade());
		cliente.setNomeFantasia(getDelivery().getNomeCliente());
		cliente.setNumero(getDelivery().getNumeroEndereco());
		cliente.setReferencia(getDelivery().getReferencia());
		cliente.setComplemento(getDelivery().getComplemento());

		if(getDelivery().getTelefone() != null && getDelivery().getNomeCliente() != null && getDelivery().getEndereco() != null
				&& getDelivery().getBairro()!= null && getDelivery().getNumeroEndereco() != null) {
			new ClienteFornecedorViewModel().salvar(cliente);
			return cliente;
		}else {
			if (!getDelivery().getCpfCliente().equals("00000000000") && !ValidatorHelper.isCpfCnpjValido(getDelivery().getCpfCliente())) {
				MessageHelper.openWarning("CPF/CNPJ inválido, verifique novamente");
				return null;
			}else {
				if (new ClienteFornecedorService().findByNome(getDelivery().getNomeCliente()) && getDelivery().getCpfCliente().equals("00000000000")) {
					MessageHelper.openWarning("Cliente já cadastrado, selecione ele pelo botão");
					return null;
				}else {
					if (!getDelivery().getCpfCliente().equals("00000000000")) {
						ClienteFornecedor clienteTemp = new ClienteFornecedorService().getClienteFornecedor(getDelivery().getCpfCliente());
						if (clienteTemp != null) {
							delivery.setNomeCliente(clienteTemp.getNome());
							delivery.setCliente(clienteTemp);
							verificarEnderecoCliente();
							return clienteTemp;
						}
					}
				}
			}
		}	
		return null;
	}

	/**
	 * Compares the document total, rounded to two places by MoneyHelper, with the amount paid.
	 * Paying more than the total also passes.
	 */
	public boolean validarPagamentoEmissao() {
		if (MoneyHelper.arredondar(getDelivery().getValorTotalDocumento(), 2).compareTo(getDelivery().getTotalPago()) <= 0) {
			return true;
		}
		return false; 
	}

	/**
	 * Makes the given delivery current, stamps its close time, marks all items delivered, sets
	 * FECHADA and the logged user's cash register, then saves.
	 */
	public void finalizarDelivery(Delivery delivery) {
		setDelivery(delivery);
		getDelivery().setDataFechamento(new Date());
		alterarStatusItensDeliveryParaEntregue(delivery);
		getDelivery().setStatus(StatusDeliveryEnum.FECHADA);
		getDelivery().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
		salvar();	
	}

	/**
	 * Items that already have a close date keep it; all others share one timestamp taken at the
	 * start of the call.
	 */
	public void alterarStatusItensDeliveryParaEntregue(Delivery delivery) {
		Date dateFechamento = new Date();
		for (ItemDelivery item : delivery.getProdutos()) {
			item.setStatusItem(StatusItemDeliveryEnum.ENTREGUE);
			if(item.getDataFechamento() == null) {
				item.setDataFechamento(dateFechamento);
			}
		}
	}
	
	/**
	 * Checks the cash register and the auxiliary's financial preferences, letting the user fix the
	 * preferences in a dialog, before setting the emission flag. Totals are recomputed and the
	 * change is written into the payments before AuxiliarVendaViewModel emits the document. Any
	 * failure after the flag is set clears it and returns CANCEL_STATUS.
	 */
	public IStatus emitirAuxiliarVenda(boolean gerarMovimentacao) {

		/**
		 * Validar caixa aberto
		 */
		try {
			if (!CaixaHelper.abrirCaixa(("Seu caixa está fechado. Abra-o primeiro para depois emitir um auxiliar de venda."))) {
				return Status.CANCEL_STATUS;
			}

			/**
			 * Validar Preferencias financeiras de auxiliar de venda.
			 */
			if (!PreferenciaHelper.isOKPreferenciaFinanceiraAuxiliarVenda()) {
				PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
				AuxiliarVenda aux = new AuxiliarVenda();
				if (prefViewModel.openDialog(aux) == Status.CANCEL_STATUS) {
					return Status.CANCEL_STATUS;
				}
			}

		} catch (PreferenciasInvalidasException ex) {
			new ErroDialog(ex.getMessage()).setMensagem("Erro ao salvar o Auxiliar de Vendas").open();
			return Status.CANCEL_STATUS;
		}
		// Tested after the preference dialogs, so a second call while one emission is running
		// still passes those checks first.
		if(documentoEmEmissao) {
			NotifierHelper.notifyWarn("Venda já concluída", "Venda está em processo de emissão!");
			return Status.CANCEL_STATUS;
		}
		documentoEmEmissao = true;
		try {
			atualizarTotais();	
			FormaPagamentoViewModel.lancarValorTrocoNoPagamento(getDelivery(), getDelivery().getValorTroco());
		}catch (Exception e) {
			log.error("Ocorreu um erro ao inserir o troco na forma de pagamento", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao inserir o troco na forma de pagamento", e.getMessage());
			documentoEmEmissao = false;
			return Status.CANCEL_STATUS;
		}
		AuxiliarVendaViewModel auxiliarViewModel = new AuxiliarVendaViewModel();
		try {
			if (auxiliarViewModel.emitirAuxiliarByDelivery(getDelivery(), gerarMovimentacao).isOK()) {
				documentoEmEmissao = false;
				return Status.OK_STATUS;
			}
			documentoEmEmissao = false;
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao gerar Auxiliar", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao gerar a Auxiliar", e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage());
			documentoEmEmissao = false;
			return Status.CANCEL_STATUS;
		}
	} 

	/**
	 * Prepares the emission the same way as the auxiliary, then asks for a CPF when the company
	 * wants one on notes and the order has none. The flag is cleared right after the note is
	 * built, before transmission, so a failed transmission does not block another attempt.
	 * Movements are requested only when the caller asks and the order is delivery-type.
	 */
	public IStatus emitirNFCe(boolean gerarMovimentacao) {
		/**
		 * Validar caixa aberto
		 */
		try {
			if (!CaixaHelper.abrirCaixa(("Seu caixa está fechado. Abra-o primeiro para depois emitir uma nota."))) {
				return Status.CANCEL_STATUS;
			}

			/**
			 * Validar Preferencias financeiras de NFC-e.
			 */
			if (!PreferenciaHelper.isOKPreferenciaFinanceiraNFCe()) {
				PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
				NotaFiscalConsumidor nfc = new NotaFiscalConsumidor();
				if (prefViewModel.openDialog(nfc) == Status.CANCEL_STATUS) {
					return Status.CANCEL_STATUS;
				}
			}
		} catch (PreferenciasInvalidasException ex) {
			new ErroDialog(ex.getMessage()).setMensagem("Erro ao emitir a NFC-e").open();
			return Status.CANCEL_STATUS;
		}
		// The CPF is asked before the emission flag is set, so cancelling this dialog still lets
		// emission go on without a CPF.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getCpfNota() && StringUtils.isEmpty(delivery.getCpfCliente())) {
			abrirDialogCpfNota();
		}
		if(documentoEmEmissao) {
			NotifierHelper.notifyWarn("Venda já concluída", "Venda está em processo de emissão!");
			return Status.CANCEL_STATUS;
		}
		documentoEmEmissao = true;
		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(getDelivery(), getDelivery().getValorTroco());
		try {
			NotaFiscalConsumidorViewModel viewNFCe = new NotaFiscalConsumidorViewModel();
			if (!viewNFCe.converterDeliveryEmNFCe(delivery).isOK()) {
				documentoEmEmissao = false;
				return Status.CANCEL_STATUS;
			}
			documentoEmEmissao = false;
			if (viewNFCe.transmitirNotaFiscalConsumidor(gerarMovimentacao && delivery.isDelivery()).isOK()) {
				return Status.OK_STATUS;
			}
			return Status.CANCEL_STATUS;
		} catch (NullParametroNcmException e1) {
			log.error("Erro ao buscar tributação por NCM", e1);
			MessageHelper.openErrorStatus("Erro ao buscar tributação por NCM", e1.getMessage(),
					ExceptionHelper.getStackTrace(e1));
			documentoEmEmissao = false;
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao gerar a NFC-e", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao gerar a NFC-e",
					e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage());
			documentoEmEmissao = false;
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Follows the NFC-e flow without the cash-register and financial-preference checks: optional
	 * CPF prompt, emission flag, change written into the payments, conversion to a coupon, then
	 * transmission after saving.
	 */
	public IStatus emitirCFeSAT(boolean gerarMovimentacao) {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getCpfNota() && StringUtils.isEmpty(delivery.getCpfCliente())) {
			abrirDialogCpfNota();
		}

		if(documentoEmEmissao) {
			NotifierHelper.notifyWarn("Venda já concluída", "Venda está em processo de emissão!");
			return Status.CANCEL_STATUS;
		}
		documentoEmEmissao = true;
		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(getDelivery(), getDelivery().getValorTroco());
		try {
			CupomFiscalViewModel viewSat = new CupomFiscalViewModel();
			if (!viewSat.converterDeliveryEmCupom(delivery).isOK()) {
				documentoEmEmissao = false;
				return Status.CANCEL_STATUS;
			}
			documentoEmEmissao = false;
			if (viewSat.transmitirCupomFiscalAposSalvo(gerarMovimentacao && delivery.isDelivery()).isOK()) {
				return Status.OK_STATUS;
			}
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao gerar a CF-e SAT", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao gerar a CF-e SAT",
					e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage());
			documentoEmEmissao = false;
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Only a non-empty CPF from a confirmed dialog replaces the order's CPF.
	 */
	public void abrirDialogCpfNota() {
		InformarCpfPdvDialog dlg = new InformarCpfPdvDialog();
		if (dlg.open() == Window.OK) {
			if (dlg.getCpf() != null && !dlg.getCpf().isEmpty()) {
				delivery.setCpfCliente(dlg.getCpf());
			}
		}
	}

	/**
	 * Replaces the current delivery's items with clones of the source delivery's items, pointing
	 * each clone and each cloned add-on at the current delivery. Cloned add-ons have their id
	 * cleared. If a clone fails, copying stops and the items copied so far are kept.
	 */
	public void duplicarDelivery(Delivery delivery) {
		getDelivery().setProdutos(new ArrayList<ItemDelivery>());
		for (ItemDelivery item : delivery.getProdutos()) {
			try {
				ItemDelivery itemNovo = item.clone();
				itemNovo.setDelivery(getDelivery()); 
				for (AdicionalItemDelivery adicional : item.getAdicionais()) {
					AdicionalItemDelivery novoAdicional = adicional.clone();
					novoAdicional.setId(null);
					novoAdicional.setItemitemDelivery(itemNovo);
					itemNovo.getAdicionais().add(novoAdicional);
				}
				getDelivery().getProdutos().add(itemNovo);
			} catch (CloneNotSupportedException e) {
				log.error("Erro ao clonar o item do delivery", e);
				MessageHelper.openError("Ocorreu um erro ao copiar o Delivery.");
				return;
			}	
		}
	}
	
	public List<Delivery> buscarDeliveryParaPagamento(Entregador entregador) {
		return getRepository().buscarDeliveryParaPagamento(entregador);
	}
	
	/**
	 * Rebuilds the payment side of a document already issued. It looks for an NFC-e first, then a
	 * CF-e SAT, and stores the converter's result for the delivery's payments as the document's
	 * change. It then saves the document, generates financial entries unless they are deferred to
	 * the courier settlement, and closes the delivery. With neither document, or when financial
	 * generation fails, it returns CANCEL_STATUS and the delivery is not closed.
	 */
	public IStatus reprocessarPagamento() {
		NotaFiscalConsumidorViewModel viewNFCe = new NotaFiscalConsumidorViewModel();
		NotaFiscalConsumidor nota = viewNFCe.findByDelivery(delivery);

		if (nota != null) {
			viewNFCe.setNotaFiscalConsumidor(nota);
			viewNFCe.getNotaFiscalConsumidor().setValorTroco(viewNFCe.convertFormasPagamentoDeliveryEmFormaPagamentoNFCe(delivery.getFormasPagamento()));
			viewNFCe.saveOrUpdate();
			try {
				if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isRealizarMovimentacaoAposAcerto()) {
					new EmissaoNotaFiscalConsumidor().gerarContaPagamento(viewNFCe.getNotaFiscalConsumidor());
				}
			} catch (ExecutionException e) {
				MessageHelper.openErrorStatus("Ocorreu um erro ao reprocessar financeiro da NFC-e", e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage());
				return Status.CANCEL_STATUS;
			}
			finalizarDelivery(delivery);
			return Status.OK_STATUS;
		}else {
			CupomFiscalViewModel viewCupom = new CupomFiscalViewModel();
			CupomFiscal cupom = viewCupom.findByDelivery(delivery);
			if (cupom != null) {
				viewCupom.setCupomFiscal(cupom);
				viewCupom.getCupomFiscal().setValorTroco(viewCupom.convertFormaPagamentoDeliveryEmFormaPagamentoCupom(delivery.getFormasPagamento()));
				viewCupom.salvar();
				try {
					if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isRealizarMovimentacaoAposAcerto()) {
						new EmissaoCupomFiscal().gerarContaPagamento(viewCupom.getCupomFiscal());
					}
				} catch (ExecutionException | PreferenciasInvalidasException e) {
					MessageHelper.openErrorStatus("Ocorreu um erro ao reprocessar financeiro da CF-e", e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage());
					return Status.CANCEL_STATUS;
				}
				finalizarDelivery(delivery);
				return Status.OK_STATUS;
			}
		}
		return Status.CANCEL_STATUS;
	}
	
	/**
	 * Shows the delivery receipt for viewing without printing; errors are only logged.
	 */
	public void visualizarComprovante(Delivery delivery) {
		ShowDeliveryCommand command = new ShowDeliveryCommand(delivery);
		command.setImprimirAutomaticamente(false);
		try {
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao visualizar o comprovante de auxiliar de venda.", e);
		}
	}

	/**
	 * Sends the receipt to the printer set in the company's print parameters, using their copy
	 * count and, when configured, their print group. Errors are only logged.
	 */
	public void imprimirComprovante(Delivery delivery) {
		ShowDeliveryCommand command = new ShowDeliveryCommand(delivery);
		log.info("Mandando o comprovante de delivery na impressora salva nos parâmetros de impressão");
		command.setImpressoraPersonalizada(true);
		command.setImprimirAutomaticamente(true);
		command.setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberDelivery());
		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRelatorioDelivery() != null) {
			command.setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRelatorioDelivery());
		}
		try {
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao visualizar o comprovante de auxiliar de venda.", e);
		}
	}
	
	/**
	 * Settles delivery fees with a courier. Each delivery gets the courier, is marked paid to the
	 * courier, has its deferred financial entries generated and is saved. Accounting happens only
	 * when isProprio ends true, which happens when some delivery's courier returns false from
	 * isProprio(). Then a payable account for valorTaxaEntrega is prepared, the difference becomes
	 * a cash movement, the fee may be reduced by the difference, a fee movement is posted if the
	 * preference asks, and a receipt is shown.
	 */
	public IStatus fazerAcertoEntregador(BigDecimal valorTaxaEntrega, BigDecimal valorDiferenca, Entregador entregador, List<Delivery> listaDeliveries, boolean descontarTaxaEntregador) {
		String reference = "Acerto de taxas de entrega com o entregador ".concat(entregador != null ? entregador.getNome() : "não informado");
		
		Boolean isProprio = false;
		
		for (Delivery delivery : listaDeliveries) {
			delivery.setEntregador(entregador);
			delivery.setPagoEntregador(true);
			gerarMovimentacao(delivery);
			salvar(delivery);
			
			if(delivery.getEntregador() != null && !delivery.getEntregador().isProprio()) {
				isProprio = true;
			}
		}
		
		if(isProprio) {
			ContaPagarReceberViewModel contaViewModel = new ContaPagarReceberViewModel();
			ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
			
			contaPagarReceber.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoAcertoEntregador());
			contaPagarReceber.setDataVencimento(new Date());
			contaPagarReceber.setDataPagamento(new Date());
			contaPagarReceber.setTipo(PagarReceberEnum.PAGAR);
			contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
			contaPagarReceber.setOrigem(new OrigemService().findByDescricao("Outros".toString()));
			contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaAcertoEntregador());
			contaPagarReceber.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoReceitaDespesaAcertoEntregador());
			contaPagarReceber.setObservacao(reference);
			contaPagarReceber.setValor(valorTaxaEntrega);
			contaPagarReceber.setValorPago(valorTaxaEntrega);
			contaPagarReceber.setTroco(BigDecimal.ZERO);
			contaPagarReceber.setFormaPagamento(FormaPagamentoEnum.DINHEIRO);
			contaPagarReceber.setNumeroDocumento(contaViewModel.getProximoNumDocumento());
			// The account is passed to the view model as a one-element list and flagged as a
			// courier settlement; the fee movements below receive it.
			contaViewModel.setContaPagarReceber(Lists.newArrayList(contaPagarReceber));
			
			contaPagarReceber.setAcertoEntregador(true);
			
			MovimentacaoCaixaService movCaixaService = new MovimentacaoCaixaService();
			String movimentacaoDiferenca = "Diferenças de valores do acerto com o entregador ".concat(entregador != null ? entregador.getNome() : "não informado");
			// A negative difference is posted as its absolute value with the true flag, a positive
			// one with false; zero posts nothing.
			if (valorDiferenca.compareTo(BigDecimal.ZERO) < 0) {
				movCaixaService.gerarMovimentacaoDiferencasDelivery(movimentacaoDiferenca, valorDiferenca.negate(), true);
			}
			if (valorDiferenca.compareTo(BigDecimal.ZERO) > 0) {
				movCaixaService.gerarMovimentacaoDiferencasDelivery(movimentacaoDiferenca, valorDiferenca, false);
			}
			
			// Deducting means fee minus difference: a fee of 30 with a difference of 5 gives 25,
			// and with -5 gives 35. The receipt shows this adjusted value.
			if(descontarTaxaEntregador) {
				valorTaxaEntrega = valorTaxaEntrega.add(valorDiferenca.negate());
			}
			
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isGerarMovimentacaoPagamentoEntregador()) {
				// Posting needs an open cash register. With none open, the user is asked to open
				// one; declining either prompt returns CANCEL_STATUS after the deliveries were
				// already saved as paid.
				if (UsuarioHelper.getCaixaUsuarioLogado() != null) {
					if (valorTaxaEntrega.compareTo(BigDecimal.ZERO) < 0) {
						movCaixaService.gerarMovimentacaoAcertoDelivery(reference, valorTaxaEntrega.negate(), true, contaPagarReceber);
					}
					if (valorTaxaEntrega.compareTo(BigDecimal.ZERO) > 0) {
						movCaixaService.gerarMovimentacaoAcertoDelivery(reference, valorTaxaEntrega, false, contaPagarReceber);
					}
				}else {
					if (!MessageHelper.openConfirm("Para lançar a movimentação é necessário abrir o caixa. Deseja abri-lo?")) {
						return Status.CANCEL_STATUS;
					}
					AbrirFecharCaixaDialog dialog = new AbrirFecharCaixaDialog();
					if (dialog.open() == Window.OK) {
						if (valorTaxaEntrega.compareTo(BigDecimal.ZERO) < 0) {
							movCaixaService.gerarMovimentacaoAcertoDelivery(reference, valorTaxaEntrega.negate(), true, contaPagarReceber);
						}
						if (valorTaxaEntrega.compareTo(BigDecimal.ZERO) > 0) {
							movCaixaService.gerarMovimentacaoAcertoDelivery(reference, valorTaxaEntrega, false, contaPagarReceber);
						}
					} else {
						return Status.CANCEL_STATUS;
					}
				}
			}
			imprimirRecibo(reference, valorTaxaEntrega, entregador);
		}


		return Status.OK_STATUS;
	}
	
	/**
	 * Generates financial entries for the first linked document found, in the order auxiliary,
	 * NFC-e, CF-e SAT. This happens only when the delivery was not invoiced in advance and the
	 * company defers movements until the courier settlement. The lookups run on separate
	 * DeliveryViewModel instances rather than this one. NFC-e errors are shown to the user; CF-e
	 * errors are only logged.
	 */
	private void gerarMovimentacao(Delivery delivery) {
		AuxiliarVenda auxiliarDelivery = new DeliveryViewModel().findAuxiliarByDelivery(delivery);
		NotaFiscalConsumidor notaDelivery = new DeliveryViewModel().findNFCByDelivery(delivery);
		CupomFiscal cupomFiscal = new DeliveryViewModel().findSATByDelivery(delivery);

		if (auxiliarDelivery != null) {
			if (!delivery.isFaturadoAntecipadamente() 
					&& PreferenciaHelper.getPreferenciaEmpresaLogada().isRealizarMovimentacaoAposAcerto()) {
				AuxiliarVendaViewModel viewModel = new AuxiliarVendaViewModel();
				viewModel.setAuxiliarVenda(auxiliarDelivery);
				viewModel.gerarContaPagamento();
			}
		} else if (notaDelivery != null) {
			if (!delivery.isFaturadoAntecipadamente() 
					&& PreferenciaHelper.getPreferenciaEmpresaLogada().isRealizarMovimentacaoAposAcerto()) {
				try {
					new EmissaoNotaFiscalConsumidor().gerarContaPagamento(notaDelivery);
				} catch (ExecutionException e) {
					log.error("Ocorreu um erro ao gerar financeiro da NFC-e", e);
					MessageHelper.openErrorStatus("Ocorreu um erro ao gerar financeiro da NFC-e", e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage());
				}
			}
		} else if (cupomFiscal != null) {
			if (!delivery.isFaturadoAntecipadamente() 
					&& PreferenciaHelper.getPreferenciaEmpresaLogada().isRealizarMovimentacaoAposAcerto()) {
				try {
					new EmissaoCupomFiscal().gerarContaPagamento(cupomFiscal);
				} catch (ExecutionException e) {
					log.error(e.getMessage());
				} catch (PreferenciasInvalidasException e) {
					log.error(e.getMessage());
				}
			}
		} 
	}
	
	/**
	 * Opens the courier settlement receipt for viewing rather than printing it directly.
	 */
	public void imprimirRecibo(String referente, BigDecimal valor, Entregador entregador) {
		ShowReciboAcertoEntregaCommand command = new ShowReciboAcertoEntregaCommand(referente, valor, entregador);
		command.setImprimirAutomaticamente(false);
		try {
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Ocorreu um erro ao visualizar o recibo.", e);
		}
	}
	
	/**
	 * Stores the interest on the delivery and spreads it over the items in proportion to their
	 * totals, adding to any interest they already carry. The amount becomes a percentage of the
	 * document total, and the last item takes what is left. Example: 6 on a 120 document with
	 * items of 80 and 40 is 5%, so the first item gets 4 and the second the remaining 2.
	 */
	public void lancarJuros(BigDecimal juros) {
		BigDecimal jurosItem;
		delivery.setJuros(juros);
		int quantidadeItens = delivery.getProdutos().size();
		BigDecimal totalJuros = BigDecimal.ZERO;

		totalJuros = juros;
		juros = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED), delivery.getValorTotalDocumento());
		
		for (ItemDelivery item : delivery.getProdutos()) {
			jurosItem = BigDecimal.ZERO;
			if (quantidadeItens == 1) {
				jurosItem = totalJuros;
			}else {
				jurosItem = MoneyHelper.dividir(item.getValorTotal().multiply(juros), MoneyHelper.ONE_HUNDRED);
			}
			
			if ((totalJuros.subtract(jurosItem)).compareTo(BigDecimal.ZERO) >= 0) {
				item.setJuros(item.getJuros().add(jurosItem));
			}else {
				item.setJuros(item.getJuros().add(totalJuros));
			}
			if ((totalJuros.subtract(jurosItem)).compareTo(BigDecimal.ZERO) >= 0) {
				totalJuros = totalJuros.subtract(jurosItem);
			}else {
				totalJuros = BigDecimal.ZERO;
			}
			quantidadeItens--;
		}
	}

	public boolean temPagamentoInformado() {
		return !getDelivery().getFormasPagamento().isEmpty();
	}

	/**
	 * Requires a positive total, so an order totalling zero never counts as paid. Otherwise the
	 * amount paid must reach the total; for example, 50 paid on a total of 50 is true.
	 */
	public boolean isPagoTotal() {
		if ((getDelivery().getValorTotalDocumento().compareTo(BigDecimal.ZERO) > 0 && (getDelivery().getTotalPago().compareTo(getDelivery().getValorTotalDocumento()) >= 0))) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when the unpaid remainder equals exactly the service fee plus the delivery fee; for
	 * example, total 60, paid 50, delivery fee 10 and no service fee. False when both fees are
	 * zero.
	 */
	public boolean isFaltaPagarTaxaServicoEntrega() {
		BigDecimal servicoEntrega = getDelivery().calcularValorTotalTaxaServico().add(getDelivery().getTaxaEntrega());
		
		if (servicoEntrega.compareTo(BigDecimal.ZERO) == 0) {
			return false;
		}
		
		BigDecimal diferencaPagamento = getDelivery().getValorTotal().subtract(getDelivery().getTotalPago());
		
		if (servicoEntrega.compareTo(diferencaPagamento) == 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Lets the user pick payment forms and attaches each to the order, skipping forms whose
	 * discount is not authorized. A form's discount is spread over the items. If that leaves items
	 * below their minimum price and the password is refused, the form is removed, every item
	 * discount is zeroed and CANCEL_STATUS returns; forms added earlier in the loop stay. A form's
	 * surcharge is spread as interest. Returns OK once all forms are processed; no selection or an
	 * error returns CANCEL_STATUS.
	 */
	public IStatus abrirFormaPagamento() {
		List<IFormaPagamento> iFormasPagto;
		FormaPagamentoDelivery formaPagto;
		try {
			iFormasPagto = FormaPagamentoViewModel.selecionarFormaPagamento(getDelivery(), new FormaPagamentoDelivery(), true, true);
			if (iFormasPagto != null && !iFormasPagto.isEmpty()){
				for (IFormaPagamento iForma : iFormasPagto) {
					formaPagto = (FormaPagamentoDelivery) iForma;
					if (formaPagto == null) {
						continue;
					}
					if (getDelivery().getCliente() != null) {
						formaPagto.setClifor(getDelivery().getCliente());
					}
					if (!VendasHelper.isDescontoAutorizado(formaPagto.getDesconto(), getDelivery())) {
						continue;
		            }
					formaPagto.setDelivery(getDelivery());
					getDelivery().getFormasPagamento().add(formaPagto);
					if (formaPagto.getDesconto().compareTo(BigDecimal.ZERO) > 0) {
						try {
							VendasHelper.lancarDescontoItem(formaPagto.getDesconto(), false, getDelivery().getValorTotalDocumento(), getDelivery().getProdutos());
							if (!validarValorAbaixoMinimoItensDelivery()) {
								getDelivery().getFormasPagamento().remove(formaPagto);
								zerarDesconto();
								return Status.CANCEL_STATUS;
							} 
						}catch (Exception e) {
							return Status.CANCEL_STATUS;
						}
					}
					if (formaPagto.getAcrescimo().compareTo(BigDecimal.ZERO) > 0) {
						lancarJuros(formaPagto.getAcrescimo());
					}
				}
				return Status.OK_STATUS;
			}
		}catch (Exception e) {
			log.error(e.getMessage());
		}
		return Status.CANCEL_STATUS;
	}
	
	public void deliveryProntoEntrega(Delivery delivery) {
		delivery.setStatus(StatusDeliveryEnum.PRONTO_ENTREGA);
		salvar(delivery);
	}
	
	public void alterarEntregador(Delivery delivery, Entregador entregador) {
		delivery.setEntregador(entregador);
		salvar(delivery);
	}
	
	public void alterarVendedor(Delivery delivery, Funcionario vendedor) {
		delivery.setVendedor(vendedor);
		salvar(delivery);
	}
	
	/**
	 * Reopening also clears the flag for a note generated in advance.
	 */
	public void reabrirDelivery(Delivery delivery) {
		delivery.setStatus(StatusDeliveryEnum.ABERTA);
		delivery.setGeradoNotaAntecipadamente(false);
		salvar(delivery);
	}
	
	public void deliveryConferido(Delivery delivery) {
		delivery.setStatus(StatusDeliveryEnum.CONFERIDA);
		salvar(delivery);
	}
	
	/**
	 * Also stamps the time the order left for delivery.
	 */
	public void deliverySaiuEntrega(Delivery delivery) {
		delivery.setStatus(StatusDeliveryEnum.SAIU_ENTREGA);
		delivery.setDataSaiuEntrega(new Date());
		salvar(delivery);
	}
	
	/**
	 * Lets the user pick any registered fee. With no fee registered, or no choice made, the fee
	 * stays as it was and CANCEL_STATUS returns.
	 */
	public IStatus alterarTaxaPadrao() {
		List<TaxaEntrega> listTaxa = new TaxaEntregaService().findAll();

		if (!listTaxa.isEmpty()) {
			TaxaEntrega taxa = DialogHelper.openSelecaoTaxaEntrega(listTaxa);
			if (taxa != null) {
				getDelivery().setTaxaEntrega(taxa.getValor());
				return Status.OK_STATUS;
			}
		}
		return Status.CANCEL_STATUS;
	}
	
	/**
	 * True only when more than one default fee exists.
	 */
	public boolean temVariasTaxasPadrao() {
		if(new TaxaEntregaService().findTaxaEntregaPadrao().size() > 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only when more than one fee of any kind is registered.
	 */
	public boolean variasTaxa() {
		if(new TaxaEntregaService().findAll().size() > 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks the delivery when one is given, and the gourmet account only when the delivery is
	 * null. Returns true as soon as any item has add-ons.
	 */
	public boolean temComplemento(Delivery delivery, ContaGourmet conta) {
		if(delivery != null) {
			for (ItemDelivery item : delivery.getProdutos()) {
				if (item.getAdicionais() != null && !item.getAdicionais().isEmpty()) {
					return true;
				}
			}
		}else {
			if(conta != null) {
				for (ItemContaGourmet item : conta.getProdutos()) {
					if (item.getAdicionais() != null && !item.getAdicionais().isEmpty()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public List<AdicionalItemDelivery> getListaNovosAdicionais() {
		return listaNovosAdicionais;
	}

	public void setListaNovosAdicionais(List<AdicionalItemDelivery> listaNovosAdicionais) {
		this.listaNovosAdicionais = listaNovosAdicionais;
	}
	
	/**
	 * Iterates over a copy, so entries can be removed from listaNovosAdicionais during the loop.
	 * Entries whose item has no id yet are dropped.
	 */
	public void verificarRemoverItensComplemento() {
		List<AdicionalItemDelivery> listaAdicionais = Lists.newArrayList();
		listaAdicionais.addAll(listaNovosAdicionais);
		
		for (AdicionalItemDelivery adicional : listaAdicionais) {
			if (adicional.getItemDelivery().getId() == null) {
				listaNovosAdicionais.remove(adicional);
			}
		}
	}
	
	/**
	 * Clears every item's service fee first, then reapplies it through the delivery with the
	 * item's position counted from 1; the third item gets 3.
	 */
	public void atualizarTaxaServicoItens(String... taxaServicoselecionado) {
		removerTaxaServicoItens();
		int indiceAtual = 0;
		for (ItemDelivery item : delivery.getProdutos()) {
			indiceAtual++;
			delivery.inserirTaxaServicoItem(item, indiceAtual, taxaServicoselecionado);
		}
	}
	
	public void removerTaxaServicoItens() {
		for (ItemDelivery item : delivery.getProdutos()) {
			removerTaxaServico(item);
		}
	}
	
	/**
	 * Resets fees of zero or more and recomputes the item total for cash or credit; a negative fee
	 * is left as it is. The credit fee is reset only when the company uses credit prices.
	 */
	public void removerTaxaServico(ItemDelivery item) {
		if (item.getValorTaxaServico().compareTo(BigDecimal.ZERO) >= 0) {
			item.setValorTaxaServico(BigDecimal.ZERO);
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
				item.setValorTaxaServicoPrazo(BigDecimal.ZERO);
			}
			item.setValorTotal(item.calcularTotalItem(delivery.isVendaAPrazo()));
		}
	}
	
	/**
	 * Sums the quantity of every item whose product equals produto; an order with no items gives
	 * zero.
	 */
	public BigDecimal getQuantidadeProdutoVenda(Produto produto, Produto kitProduto) {
		BigDecimal qtde = BigDecimal.ZERO;
		if(!delivery.getProdutos().isEmpty()) {
			for (ItemDelivery item : delivery.getProdutos()) {
				if (item.getProduto().equals(produto) || (item.getKitProduto() != null && item.getKitProduto().equals(kitProduto) && item.getProduto().equals(produto))) {
					qtde = qtde.add(item.getQuantidade());
				}
			}
			return qtde;
		}
		return qtde;
	}
	
	/**
	 * Collects one line for each item below its minimum value, refreshing each product through
	 * EntityManagerHelper after its check. If any line exists, a password dialog lists them, and
	 * refusing it returns false. With the preference off, this returns true without any check.
	 */
	public boolean validarValorAbaixoMinimoItensDelivery() {
		String lista = "";
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
			for (ItemDelivery itemDelivery : getDelivery().getProdutos()) {
				lista += listaProdutosValorAbaixo(itemDelivery);
				EntityManagerHelper.refresh(itemDelivery.getProduto());
			}
			if(!lista.isEmpty()) {
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);
				if (dialog.open() != Window.OK) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Same check as above, for a single item.
	 */
	public boolean validarValorAbaixoMinimoItemDelivery(ItemDelivery itemDelivery) {
		String lista = "";
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
			lista += listaProdutosValorAbaixo(itemDelivery);
			EntityManagerHelper.refresh(itemDelivery.getProduto());
			if(!lista.isEmpty()) {
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);
				if (dialog.open() != Window.OK) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns one line when the product's minimum-value check fails, otherwise an empty string.
	 * Descriptions longer than 20 characters are cut to 17 plus three dots, keeping 20 in all. The
	 * minimum shown is quantity times the product's minimum; the value entered is unit price times
	 * quantity, minus discount. Example: 2 × 5.00 = 10.00 against 2 × 4.50 − 0 = 9.00.
	 */
	public String listaProdutosValorAbaixo(ItemDelivery itemDelivery) {
		StringBuilder sbProdutos = new StringBuilder();
		if (!new ProdutoService().validarValorMinimo(itemDelivery.getProduto(), itemDelivery.getValorItem(), itemDelivery.getDesconto(),itemDelivery.getQuantidade())) {
			if (itemDelivery.getDescricaoProduto().length() > 20) {
				sbProdutos.append(itemDelivery.getDescricaoProduto().substring(0, 17)).append("...");
			} else {
				sbProdutos.append(itemDelivery.getDescricaoProduto());
			}
			sbProdutos.append(". Valor mínimo: ");
			sbProdutos.append(NumberFormat.getCurrencyInstance().format(itemDelivery.getQuantidade().multiply(itemDelivery.getProduto().getValorMinimo())));
			sbProdutos.append(" - Informado: ");
			sbProdutos.append(NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair(itemDelivery.getValorItem().multiply(itemDelivery.getQuantidade()),itemDelivery.getDesconto())));
			sbProdutos.append("\n");

		}
		return sbProdutos.toString();
	}
	
	/**
	 * Used to undo a payment-form discount spread when the minimum-value password is refused.
	 */
	public void zerarDesconto() {
		for (ItemDelivery item : getDelivery().getProdutos()) {
			item.setDesconto(BigDecimal.ZERO);
		}
	}

	/**
	 * Rejects emission when any item description is longer than 120 characters, notifying once, at
	 * the first such item.
	 */
	public boolean validaDescricao() {
		for (ItemDelivery item : delivery.getProdutos()) {
			if(item.getDescricaoProduto().length() > 120) {
				NotifierHelper.notifyErro("Ocorreu um erro", "A descrição do produto não pode ser maior que 120 caracteres para emissão de NFC-e ou CF-e SAT.");
				return false;
			}
		}
		return true;
	}
}
