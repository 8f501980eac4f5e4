package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormaTransmissaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ParcelaPagamentoNfc;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.dialogs.InformarCpfPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.SelecionaGrupoDespesaReceitaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEmissaoNfceEnum;
import br.com.velvonor.emissordoc.aplicacao.helpers.ConstrutorJaxbHelper;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Random;
import javax.persistence.RollbackException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NotaFiscalConsumidorViewModel extends NotaFiscalConsumidorService {
	private Logger log = Logger.getLogger(this.getClass());
	private Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
	private BigDecimal valorTroco = BigDecimal.ZERO;

	// salva ou atualiza nota fiscal consumidor
	public IStatus salvarNotaFiscal() {
		try {
			log.debug("Salvando NFC-e");

			// A note without a group cannot be saved; closing the dialog without choosing one
			// cancels the whole save.
			if (this.notaFiscalConsumidor.getGrupo() == null) {
				SelecionaGrupoDespesaReceitaDialog dialog = new SelecionaGrupoDespesaReceitaDialog();
				dialog.open();
				if (dialog.getGrupo() == null) {
					return Status.CANCEL_STATUS;
				} else {
					this.notaFiscalConsumidor.setGrupo(dialog.getGrupo());
				}
			}

			if (notaFiscalConsumidor.getDestinatario() != null && !ClienteFornecedorHelper
					.validarCliForEmissao(notaFiscalConsumidor.getDestinatario(), "br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor")) {
				return Status.CANCEL_STATUS;
			}

			if (!validarCampos()) {
				return Status.CANCEL_STATUS;
			}

			// A bank slip payment needs a valid customer even when no recipient was checked above.
			if (FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.BOLETO_BANCARIO,
					this.notaFiscalConsumidor.getFormasPagamentos()) > 0) {
				if (!ClienteFornecedorHelper.validarCliForEmissao(this.notaFiscalConsumidor.getDestinatario(), "")) {
					return Status.CANCEL_STATUS;
				}
			}

			this.getNotaFiscalConsumidor().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());

			// On credit sales each item's unit price is replaced by its term price before taxes
			// are recalculated.
			for (ItemNotaFiscalConsumidor item : this.notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
				if (this.notaFiscalConsumidor.isVendaAPrazo())
					item.setValorUnitario(item.getValorPrazo());
			}
			this.atualizarTributacaoNota();
			this.calcularImpostosIbpt();
			// Change must be set before saving, since it is also posted into the payments.
			this.settarTroco();
			// Must run before the access key is generated, because the key is built from the note
			// number and code.
			this.atualizaNumeracaoNota();

			this.notaFiscalConsumidor.setNumeroChaveAcesso(
					ConstrutorJaxbHelper.gerarChaveDeAcesso(this.notaFiscalConsumidor.getChaveAcessoSemDV()));

			if (this.notaFiscalConsumidor.getFormasPagamentos() != null
					&& !this.notaFiscalConsumidor.getFormasPagamentos().isEmpty()) {
				// Appends one "<description> - N vezes" entry per installment payment, joined to
				// any existing text with " - ".
				for (FormaPagamentoNFC forma : this.notaFiscalConsumidor.getFormasPagamentos()) {
					if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
						StringBuilder dadosAdicionais = new StringBuilder();
						dadosAdicionais.append(forma.getForma().getDescricaoForma() + " - " + forma.getParcelas().size()
								+ " vezes");
						if (this.notaFiscalConsumidor.getDadosAdicionais() == null)
							this.notaFiscalConsumidor.setDadosAdicionais(dadosAdicionais.toString());
						else
							this.notaFiscalConsumidor.setDadosAdicionais(this.notaFiscalConsumidor.getDadosAdicionais()
									+ " - " + dadosAdicionais.toString());
					}
				}
			}

			boolean ehCrediario = false;
			for (FormaPagamentoNFC forma : this.notaFiscalConsumidor.getFormasPagamentos()) {
				if (forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
					ehCrediario = true;
					break;
				}
			}
			// Only crediário sales to a customer with an overdue account ask for a password; any
			// result other than 0 cancels.
			if (ehCrediario && PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaVendaClienteCrediarioVencido()) {
				if (new ContaPagarReceberService().temContaVencida(this.notaFiscalConsumidor.getDestinatario())) {
					SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(
							SolicitacaoSenhaDialog.TipoSolicitacao.CONTA_VENCIDA);
					if (solicitacaoSenha.open() != 0) {
						return Status.CANCEL_STATUS;
					}
				}
			}
			
			arrumarPosicao();
			inserirTaxaEntregaItem();
			
			this.saveOrUpdate(this.notaFiscalConsumidor);

			log.info("A nota fiscal de consumidor foi salva com sucesso. Preparando para transmissão...");
			
			atualizarObservacoesVale();
			
			NotaFiscalConsumidor notaConsumidor = this.findNotaFiscal(this.notaFiscalConsumidor.getId());
			this.setNotaFiscalConsumidor(notaConsumidor);
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (RollbackException e) {
			SQLException ex = ExceptionHelper.getNextException(e);
			log.error("Erro ao cadastrar/atualizar no banco.", (ex == null ? e : ex));
			// A rollback mentioning this index is shown as an already finished consignment instead
			// of the raw database error.
			if (e.getMessage().contains("idx_consig")) {
				MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.", "Condicional de origem já finalizada");
			}
			else {
				MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.", (ex == null ? e.getMessage() : ex.getMessage()), ExceptionHelper.getStackTrace(e));
			}
			return Status.CANCEL_STATUS;
		} catch (NoCertificateException e) {
			log.error("Não encontrado o certificado digital: " + e.getMessage());
			MessageHelper.openErrorStatus("Não encontrado o certificado digital", e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (ExpiredCertificateException e) {
			log.error("certificado digital vencido: " + e.getMessage());
			MessageHelper.openError("Certificado digital vencido.");
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Erro ao salvar a Nota Fiscal.", e);
			MessageHelper.openErrorStatus("Erro ao cadastrar/atualizar Nota Fiscal no banco.", e.getMessage(),
					ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	private void atualizarObservacoesVale() {
		for(FormaPagamentoNFC forma : this.notaFiscalConsumidor.getFormasPagamentos()) {
			if(forma.getForma().equals(FormaPagamentoEnum.VALE))
				new MovimentacaoCreditoEntradaViewModel().atualizarObservacaoVale(this.notaFiscalConsumidor, forma.getVale());
		}
	}

	/**
	 * Renumbering applies only to notes never edited by a user. If the number is already taken,
	 * the note gets last number + 1, but never less than the configured starting number. For
	 * example, last 120 and start 100 gives 121; last 50 and start 100 gives 100.
	 */
	private void atualizaNumeracaoNota() {
		if(this.notaFiscalConsumidor.getLog().getUsuarioAlteracao() == null) {
			if(this.isExisteNota(this.notaFiscalConsumidor.getAmbiente(), this.notaFiscalConsumidor.getSerie(), this.notaFiscalConsumidor.getNumero())) {
				log.info("Mudando numeração da nota. Durante o tempo em que estava emitindo esta nota, outro usuário emitiu uma nota com o mesmo número.");
				Long ultimaNota = getUltimaNotaFiscalConsumidor(this.notaFiscalConsumidor.getSerie(), this.notaFiscalConsumidor.getAmbiente());
				if (ultimaNota != null) {
					Long numeroNota = ultimaNota + 1l;
					if (numeroNota > this.preferencia.getNumInicialNfc()) {
						this.notaFiscalConsumidor.setNumero(numeroNota);
					} else {
						this.notaFiscalConsumidor.setNumero(this.preferencia.getNumInicialNfc());
					}
				} else {
					this.notaFiscalConsumidor.setNumero(this.preferencia.getNumInicialNfc());
				}
			}
		}
		this.atualizarCodigoNotaFiscal();
	}

	/**
	 * Random code in 0..9999998. It is bumped by one if the helper flags it as invalid, and by one
	 * again if it equals the note number, so the code and the number differ.
	 */
	public void atualizarCodigoNotaFiscal() {
		Integer numero = new Random().nextInt(9999999);
		if (NumberHelper.isCodigoNotaFiscalInvalido(numero)) {
			numero++;
		}
		if (this.notaFiscalConsumidor.getNumero().equals(Long.valueOf(numero))) {
			numero++;
		}
		this.notaFiscalConsumidor.setCodigo(Long.valueOf(numero));
	}
	
	/**
	 * Returns false when the user backs out or the CPF/CNPJ is invalid. Throws ValidationException
	 * for payment and recipient rules. A non-accounting note needs an open cash register.
	 */
	private boolean validarCampos() throws ValidationException {
		if(!this.notaFiscalConsumidor.isContabil() && !CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir um ponto de venda."))
			return false;
		
		if(!this.notaFiscalConsumidor.isContabil()) {
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor()) {
				if(this.notaFiscalConsumidor.getVendedorFuncionario() == null) {
					Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
					if(funcionario == null) {
						NotifierHelper.notifyWarn("Atenção!", "Insira um vendedor!");
						return false;
					}
					this.notaFiscalConsumidor.setVendedorFuncionario(funcionario);
				}
			}
		}
		this.validar(this.notaFiscalConsumidor);

		// A blank CPF is stored as null so later checks treat it as not given.
		if (this.notaFiscalConsumidor.getCpfDestinatario() != null) {
			if (StringUtils.isBlank(this.notaFiscalConsumidor.getCpfDestinatario())) {
				this.notaFiscalConsumidor.setCpfDestinatario(null);
			} else if (!ValidatorHelper.isCpfCnpjValido(this.notaFiscalConsumidor.getCpfDestinatario())) {
				return false;
			}
		}
		
		BigDecimal totalPago = BigDecimal.ZERO;
		for(FormaPagamentoNFC pgto : this.notaFiscalConsumidor.getFormasPagamentos())
			totalPago = totalPago.add(pgto.getValorPago());
		// Payments must cover the total rounded to two decimals. Paying more is allowed here,
		// because the surplus becomes change.
		if(MoneyHelper.arredondarDuasCasas(this.notaFiscalConsumidor.getValorTotalNota()).compareTo(totalPago) > 0)
			throw new ValidationException("Valor total pago é diferente do total da nota!", null);
		
		// From 10000.00 inclusive, both CPF and name of the recipient are required.
		if(this.notaFiscalConsumidor.getValorTotalNota().compareTo(new BigDecimal("10000.00")) >= 0) {
			if(this.notaFiscalConsumidor.getCpfDestinatario() == null || this.notaFiscalConsumidor.getNomeDestinatario() == null)
				throw new ValidationException("Para vendas superior a R$:10.000,00 deve ser informado o cliente", null);
		}
		
		// Payment type 1 with negative valorTroco, meaning change is owed, is rejected.
		if (this.notaFiscalConsumidor.getFormaPagamento().intValue() == 1 && this.valorTroco.compareTo(BigDecimal.ZERO) < 0)
			throw new ValidationException("Não é permitido da troco em venda a prazo", null);
		
		return true;
	}
	
	public IStatus transmitirAposSalvo() {
		Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		if (pref == null) {
			MessageHelper.openError("Erro ao iniciar a transmissão da Nota Fiscal de Consumidor", "Não existem preferências cadastradas para essa Empresa.");
			return Status.CANCEL_STATUS;
		}
		
		this.transmitirNotaFiscalConsumidor();		
		
        return Status.OK_STATUS;
	}
	
	public IStatus transmitirNotaFiscalConsumidor() {
		return this.transmitirNotaFiscalConsumidor(false);
	}
	
	/**
	 * NORMAL transmission sets emission type "1". Any other mode sets "8" when the SAT module is
	 * present, otherwise "9", and sends in contingency with the configured justification. A
	 * contingency send always returns OK.
	 */
	public IStatus transmitirNotaFiscalConsumidor(boolean gerarMovimentacao) {
		TipoEmissaoNfceEnum tipoEmissao = FormaTransmissaoHelper.verificaModoTransmissaoNfce(this.notaFiscalConsumidor);
		if (TipoEmissaoNfceEnum.NORMAL.equals(tipoEmissao)) {
			this.atualizaTipoEmissao("1");
			if (!transmitirNfce(this.notaFiscalConsumidor, gerarMovimentacao)) {
				return Status.CANCEL_STATUS;
			}
		} else {
			this.atualizaTipoEmissao(ModuloHelper.containsCupomFiscalSAT() ? "8" : "9");
			transmitirNfceEmContingencia(this.preferencia.getJustificativaContingencia(), this.notaFiscalConsumidor, gerarMovimentacao);
		}

		return Status.OK_STATUS;
	}
	
	private void atualizarTributacaoNota() throws Exception {
		for (ItemNotaFiscalConsumidor itemNotaFiscal : this.notaFiscalConsumidor.getItensNotaFiscalConsumidor())
			ImpostoHelper.calcularImpostoNota(itemNotaFiscal, null);
	}
	
	public void calcularImpostosIbpt() {
		for (ItemNotaFiscalConsumidor item : this.notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			item.setValorTotalTributacao(ImpostoHelper.calcularValorAproximadoImpostosIbpt(item));
		}
	}
	
	/**
	 * A negative valorTroco means change is owed. It is stored as a positive amount, so -5.00
	 * becomes 5.00. Zero or positive leaves the note untouched.
	 */
	private void settarTroco() {
		if (this.valorTroco.compareTo(BigDecimal.ZERO) >= 0) return;
		
		this.notaFiscalConsumidor.setValorTroco(this.valorTroco.negate());
		FormaPagamentoViewModel.lancarValorTrocoNoPagamento(this.notaFiscalConsumidor, this.notaFiscalConsumidor.getValorTroco());
	}
	
	public void abrirDialogCpfNota() {
		InformarCpfPdvDialog dlg = new InformarCpfPdvDialog();
		if (dlg.open() == 0) {
			if (dlg.getCpf() != null && !dlg.getCpf().isEmpty())
				this.notaFiscalConsumidor.setCpfDestinatario(dlg.getCpf());
		}
	}
	
	/**
	 * Note total plus other expenses, the base used for surcharge calculations.
	 */
	public BigDecimal getValorAuxiliarVendaAcrescimo() {
		return this.notaFiscalConsumidor.getValorTotalNota().add(this.notaFiscalConsumidor.getValorOutrasDespesas());
	}
	
	/**
	 * Sets the interest as other expenses and spreads it over the items by their share of the note
	 * total. For example, total 300 with items 100, 200 and juros 15 gives 5%, so 5.00 and then
	 * 10.00. Interest adds to what each item already holds.
	 */
	public void lancarJuros(BigDecimal juros) {
		this.notaFiscalConsumidor.setValorOutrasDespesas(juros);
		
		int quantidadeItens = this.notaFiscalConsumidor.getItensNotaFiscalConsumidor().size();
		
		BigDecimal totalJuros = BigDecimal.ZERO;
		
		totalJuros = juros;
		// From here juros holds a percentage of the note total, not an amount.
		juros = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED), this.notaFiscalConsumidor.getValorTotalNota());  
		for (ItemNotaFiscalConsumidor item : this.notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
			BigDecimal jurosItem = BigDecimal.ZERO;
			// quantidadeItens counts down, so the last item takes whatever interest is left.
			// Rounding leftovers therefore go to it, and a single-item note gets all of it.
			if (quantidadeItens == 1) {
				jurosItem = totalJuros;
			} else {
				jurosItem = MoneyHelper.dividir(item.getValorTotal().multiply(juros), MoneyHelper.ONE_HUNDRED);	
			}
			
			// An item never receives more than the remaining interest, so the sum across items
			// stays at the total.
			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0) {
				item.setValorJuros(item.getValorJuros().add(jurosItem));
			} else {
				item.setValorJuros(item.getValorJuros().add(totalJuros));
			}
			
			if (totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0) {
				totalJuros = totalJuros.subtract(jurosItem);
			} else {
				totalJuros = BigDecimal.ZERO;
			}			
			quantidadeItens--;
		}
	}
	
	/**
	 * Lists crediário installments and generated bank slips as "Nº x - date - value", separated by
	 * " | ". Slips without a generated boleto are skipped.
	 */
	public String getParcelasString(NotaFiscalConsumidor nota) {
		StringBuilder parcelas = new StringBuilder();	
		for (FormaPagamentoNFC forma : nota.getFormasPagamentos()) {	
			if (forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
				if (forma.getParcelas() != null && !forma.getParcelas().isEmpty()) {
					ParcelaPagamentoNfc ultima = forma.getParcelas().get(forma.getParcelas().size() - 1);			
					for (ParcelaPagamentoNfc parcela : forma.getParcelas()) {
						parcelas.append("Nº " + parcela.getNumeroParcela() + " - " + FormatterHelper.formatDate(parcela.getDataVencimento()) + " - "+ 
								NumberFormat.getCurrencyInstance().format(parcela.getValor()));
						// Compares with the last installment by equals, so the separator is left
						// off only after an item equal to the last one.
						if (!parcela.equals(ultima)) {
							parcelas.append(" | ");
						}
					}
				}
			} else if (forma.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
				List<ContaPagarReceber> contas = new ContaPagarReceberService().getContasNotaFiscalConsumidor(nota);
				if (contas != null && !contas.isEmpty()) {
					int size = contas.size();
					int i = 1;
					for (ContaPagarReceber conta : contas) {	
						if(conta.getBoletoGerado() != null) {
							parcelas.append("Nº " + conta.getBoletoGerado().getNossoNumeroFormatado() + " - " + FormatterHelper.formatDate(conta.getBoletoGerado().getDataVencimento()) + " - "+ 
									NumberFormat.getCurrencyInstance().format(conta.getBoletoGerado().getValorBoleto()));
							// i counts only slips with a boleto. If the last account in the list
							// has no boleto, the text can end with a separator.
							if (size != i) {
								parcelas.append(" | ");
							}
							i++;
						}
					}
				}	
			}		
		}
		
		return parcelas.toString();
	}		
}
