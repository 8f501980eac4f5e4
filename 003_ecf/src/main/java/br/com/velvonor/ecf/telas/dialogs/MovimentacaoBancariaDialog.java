/*
 * Lets the user enter a new bank account movement, or view and partly edit an existing one, in an
 * SWT/JFace dialog built with Eclipse Forms. createDialogArea builds the widgets, prepararDialog
 * adds the two transfer sections and shows the one that matches the chosen origin, and
 * initDataBinding ties every field to the MovimentacaoBancaria held by service. Each selection
 * button writes its result into that movement and rebuilds the bindings so the read-only fields
 * show it. okPressed validates the movement and, depending on its origin, may save a mirror bank
 * movement or a cash register entry first. It then sets status and nature from the origin's debit
 * flag and saves through the service.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CurrencyWriterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.NaturezaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.StatusMovimentoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * validar, buttonOk, disableButtonOk and setTituloSection are not declared here, so they come from
 * VelvonorDialog or one of its ancestors.
 */
public class MovimentacaoBancariaDialog extends VelvonorDialog {
	/**
	 * Holds the context that createDialogArea gets back from initDataBinding. Later calls to
	 * initDataBinding, from button handlers and from ativarDesativarGrupos, build new contexts
	 * that are not stored in this field.
	 */
	DataBindingContext context;
	/**
	 * Owns the movement being edited. Every binding observes service.getMovimentacaoBancaria(),
	 * and salvar persists that same object at the end of okPressed.
	 */
	private MovimentacaoBancariaService service = new MovimentacaoBancariaService();
	/**
	 * Used by the withdrawal and deposit branches of okPressed. The transfer-to-register branch
	 * creates its own local instance instead.
	 */
	private MovimentacaoCaixaService caixaService = new MovimentacaoCaixaService();
	private final Logger log = Logger
			.getLogger(MovimentacaoBancariaDialog.class);
	/**
	 * The account returned by the account picker. It is copied straight into the movement, so the
	 * movement's own conta is what every other method reads.
	 */
	private Conta conta;
	private Text txtConta;
	private Text txtDataMovimentacao;
	private Combo comboTipo;
	private ComboViewer cvTipo;
	private Combo comboOrigem;
	private ComboViewer cvOrigem;
	private Text txtObservacao;
	private MoneyTextField txtValor;
	private Text txtContaDestino;
	private Text txtContaOrigem;
	private Composite compositeTop;
	private Button btnSelecionarConta;
	private Button btnSelecionarGrupo;
	private Button btnSelecionarNatureza;
	private Button btnSelecionarCliente;
	/**
	 * Rebuilt from scratch each time the tipo selection changes. It holds only the avulso origins
	 * whose debit flag matches the chosen tipo, and it becomes the input of cvOrigem.
	 */
	protected ArrayList<OrigemMovimentacaoBancariaEnum> origens;
	/**
	 * Created on the default display. Every section, composite and adapted control in this dialog
	 * goes through this toolkit, so they share its look and border painting.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display
			.getDefault());
	/**
	 * Built once by grupoTransferenciaConta. ativarDesativarGrupos only toggles its visibility,
	 * and initDataBinding binds txtContaDestino only while this section is not disposed.
	 */
	private Section sctnTransfContas;
	/**
	 * Built once by grupoRecebimentoTransContas and handled by ativarDesativarGrupos the same way
	 * as sctnTransfContas.
	 */
	private Section sctnRecTransContas;
	/**
	 * Shows the linked conta a pagar/receber. ativarDesativarGrupos disposes it when the movement
	 * has none, so after that point it can no longer be shown.
	 */
	private Section stnConta;
	private Text txtAgencia;
	private Text txtBanco;
	private Text txtTitular;
	private Text txtGrupoDespesa;
	private Text txtClienteForn;
	private Text txtNatureza;
	private Text txtExtenso;
	private Text txtNrDocumento;
	private Text txtTipoConta;
	private Text txtOrigemConta;
	private Text txtDocOrigem;
	/**
	 * Owns the date control that txtDataMovimentacao points to. The date binding observes this
	 * adapter, not the text, so the model receives a Date value.
	 */
	private DateChooserComboAdapter dateChooserDataMovimentacao;

	/**
	 * Starts a new movement with tipo "D". Once the binding is built, the tipo combo therefore
	 * opens on Débito. The shell style has a title and a close box but no resize flag.
	 */
	public MovimentacaoBancariaDialog() {

		// The movement is placed in the service before any widget exists, because createDialogArea
		// and initDataBinding read it through the service.
		this.service.setMovimentacaoBancaria(new MovimentacaoBancaria());
		this.service.getMovimentacaoBancaria().setTipoMovimentacao("D");
		setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE);
	}

	/**
	 * Wraps a movement supplied by the caller; its tipo is left as it is. Whether it is treated as
	 * new or existing depends only on whether getId() is null.
	 */
	public MovimentacaoBancariaDialog(
			MovimentacaoBancaria movimentacaoBancaria) {

		this.service.setMovimentacaoBancaria(movimentacaoBancaria);
		setShellStyle(SWT.BORDER | SWT.CLOSE | SWT.TITLE);
	}

	/**
	 * Runs a fixed chain of checks, then the branch for the selected origin, then the final save.
	 * A ValidationException or any other exception leaves the dialog open. An early return also
	 * leaves it open without saving, except that a counterpart or register entry created before a
	 * later failure has already been written.
	 */
	protected void okPressed() {
		try {
			// The inherited validation runs first, so the specific checks below only see a
			// movement that passed it. Anything it throws reaches the catch blocks at the end of
			// this method.
			validar(service.getMovimentacaoBancaria());
			// BigDecimal.ZERO.compareTo(valor) >= 0 rejects zero and negative values. For 0.00 the
			// result is 0, for -5 it is 1, and both are rejected; for 10 the result is -1 and the
			// value passes. A null valor throws NullPointerException, which the generic catch
			// turns into an error status message.
			if (BigDecimal.ZERO.compareTo(service.getMovimentacaoBancaria()
					.getValor()) >= 0) {
				throw new ValidationException("O valor deve ser maior que zero", null);
			}
			// The observation is required only for a new movement (id null), and only null is
			// rejected here.
			if (service.getMovimentacaoBancaria().getId() == null) {
				if (service.getMovimentacaoBancaria().getObservacao() == null) {
					throw new ValidationException("Informe a observação", null);
				}
			}

			// Rejects the movement when CaixaHelper reports that its account is tied to the cash
			// register. Register money is handled through the register, not as a bank movement.
			if (CaixaHelper.isContaCaixa(service.getMovimentacaoBancaria()
					.getConta())) {
				throw new ValidationException(
						"A conta selecionada está vinculada ao seu caixa. Não é uma conta bancária",
						null);
			}

			// Reads the origin from the viewer selection rather than from the model, so the combo
			// itself must have something selected.
			if (SelectionHelper.getObject(cvOrigem.getSelection()) == null) {
				throw new ValidationException("Selecione uma origem", null);
			}

			// Loads the natures of the logged-in company and picks two of them by exact
			// description. The match is case- and accent-sensitive, and if a description appears
			// twice the last one wins. If neither is found, both variables stay null and the
			// nature already on the movement is kept.
			NaturezaService naturezaService = new NaturezaService();
			List<Natureza> listaNaturezas = naturezaService.findAll(EmpresaHelper.getEmpresaLogada());
			
			Natureza naturezaSaida = null;
			Natureza naturezaEntrada = null;
			for (Natureza nat : listaNaturezas) {
				if (nat.getDescricao().equals("MOVIMENTACÃO BANCÁRIA - RECEITA")) naturezaEntrada = nat;
				if (nat.getDescricao().equals("MOVIMENTACÃO BANCÁRIA - DESPESA/CUSTO")) naturezaSaida = nat;
			}
			
			// Outgoing transfer. Origins are compared by their getOrigem() text, not by enum
			// identity. A null origin on the movement would throw here, but the selection check
			// above normally prevents that.
			if (OrigemMovimentacaoBancariaEnum.TRANSFERENCIA_CONTAS
					.getOrigem().equals(
							service.getMovimentacaoBancaria().getOrigem()
									.getOrigem())) {
				// Required here because only this branch uses contaDestino, both for the register
				// entry and for the mirror credit.
				if (service.getMovimentacaoBancaria().getContaDestino() == null) {
					throw new ValidationException(
							"Selecione uma conta de destino", null);
				}
				// A new transfer into a register account does not create a mirror bank movement.
				// It creates a cash register entry instead, and the register must be open for
				// that.
				if (service.getMovimentacaoBancaria().getId() == null
						&& service.getMovimentacaoBancaria().getContaDestino()
						.isContaCaixa()) {
					// abrirCaixa shows the given message. When it returns false, the method
					// returns and nothing is saved.
					if (!CaixaHelper
							.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois gerar essa movimentação")) {
						return;
					}
					MovimentacaoCaixaService caixaService = new MovimentacaoCaixaService();
					// Built as "<origin text> - <source account codigoDescricao>", with " -
					// <observation>" appended only when the observation is non-null. For example,
					// if the observation is null, the trailing part is the empty string.
					String motivo = OrigemMovimentacaoBancariaEnum.TRANSFERENCIA_CONTAS
							.getOrigem()
							+ " - "
							+ service.getMovimentacaoBancaria().getConta()
									.getCodigoDescricao()
							+ (service.getMovimentacaoBancaria()
									.getObservacao() != null ? " - "
									+ service.getMovimentacaoBancaria()
											.getObservacao() : "");
					// Records the transferred value as money coming into the register, linked to
					// this bank movement.
					caixaService.gerarMovimentacaoEntradaMovimentacaoBancaria(
							motivo, service.getMovimentacaoBancaria()
									.getValor(), service
									.getMovimentacaoBancaria());
				} else {
					// Destination is a bank account. Only a new movement gets a counterpart;
					// editing an existing transfer does not create another one.
					if (service.getMovimentacaoBancaria().getId() == null) {
						// Looks for an already recorded counterpart with the same source account,
						// destination account, value and date. A match means this transfer was
						// already entered.
						MovimentacaoBancaria mov = service
								.findContrapartidaDestino(
										service.getMovimentacaoBancaria().getConta(), 
										service.getMovimentacaoBancaria().getContaDestino(), 
										service.getMovimentacaoBancaria().getValor(), 
										service.getMovimentacaoBancaria().getDataMovimentacao());
						
						// Warns and returns without saving, so the dialog stays open and neither
						// movement is written.
						if (mov != null) {
							NotifierHelper.notifyErro("Ocorreu um erro", 
									"Esta transferência já foi lançada no sistema. Verifique seus lançamentos");
							return;
						}
						
						// Builds the mirror credit on the destination account: tipo "C", status
						// ENTRADA, origin RECEBIMENTO_TRANSFERENCIA_CONTA. Date, value and
						// observation are copied, and contaOrigem points back to this movement's
						// account. The company comes from EmpresaHelper, not from this movement.
						MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
						movimentacaoBancaria
								.setDataMovimentacao(service
										.getMovimentacaoBancaria()
										.getDataMovimentacao());
						movimentacaoBancaria.setConta(service
								.getMovimentacaoBancaria().getContaDestino());
						movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
						movimentacaoBancaria.setTipoMovimentacao("C");
						movimentacaoBancaria
								.setStatus(StatusMovimentoEnum.ENTRADA);
						movimentacaoBancaria
								.setOrigem(OrigemMovimentacaoBancariaEnum.RECEBIMENTO_TRANSFERENCIA_CONTA);
						movimentacaoBancaria.setValor(service
								.getMovimentacaoBancaria().getValor());
						movimentacaoBancaria.setObservacao(service
								.getMovimentacaoBancaria().getObservacao());
						movimentacaoBancaria.setContaOrigem(service
								.getMovimentacaoBancaria().getConta());
						// Left without a nature when the receita nature was not found among the
						// company's natures.
						if (naturezaEntrada != null)
							movimentacaoBancaria.setNatureza(naturezaEntrada);
						// The counterpart is saved before this.service.salvar() at the end of the
						// method.
						service.salvarContrapartida(movimentacaoBancaria);
					}
				}
			}

			// Incoming transfer, the mirror image of the outgoing branch. Here the counterpart is
			// a debit on the source account.
			if (OrigemMovimentacaoBancariaEnum.RECEBIMENTO_TRANSFERENCIA_CONTA
					.getOrigem().equals(
							service.getMovimentacaoBancaria().getOrigem()
									.getOrigem())) {
				// Required because the counterpart is posted on contaOrigem.
				if (service.getMovimentacaoBancaria().getContaOrigem() == null) {
					throw new ValidationException(
							"Selecione uma conta de origem", null);
				}
				// Only a new movement gets a counterpart, the same as in the outgoing branch.
				if (service.getMovimentacaoBancaria().getId() == null) {
				
					// Duplicate check with the arguments in this branch's own order: receiving
					// account, source account, value and date.
					MovimentacaoBancaria mov = service
							.findContrapartidaOrigem(
									service.getMovimentacaoBancaria().getConta(), 
									service.getMovimentacaoBancaria().getContaOrigem(), 
									service.getMovimentacaoBancaria().getValor(), 
									service.getMovimentacaoBancaria().getDataMovimentacao());
					
					// A duplicate stops the save, with the same notice as the outgoing branch, and
					// leaves the dialog open.
					if (mov != null) {
						NotifierHelper.notifyErro("Ocorreu um erro", 
								"Esta transferência já foi lançada no sistema. Verifique seus lançamentos");
						return;
					}
					
					// Builds the mirror debit on the source account: tipo "D", status SAIDA,
					// origin TRANSFERENCIA_CONTAS. contaDestino points back to this movement's
					// account, and date, value and observation are copied.
					MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
					movimentacaoBancaria
							.setDataMovimentacao(service
									.getMovimentacaoBancaria()
									.getDataMovimentacao());
					movimentacaoBancaria.setConta(service
							.getMovimentacaoBancaria().getContaOrigem());
					
					movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
					movimentacaoBancaria.setTipoMovimentacao("D");
					movimentacaoBancaria
							.setStatus(StatusMovimentoEnum.SAIDA);
					movimentacaoBancaria
							.setOrigem(OrigemMovimentacaoBancariaEnum.TRANSFERENCIA_CONTAS);
					movimentacaoBancaria.setValor(service
							.getMovimentacaoBancaria().getValor());
					movimentacaoBancaria.setObservacao(service
							.getMovimentacaoBancaria().getObservacao());
					movimentacaoBancaria.setContaDestino(service
							.getMovimentacaoBancaria().getConta());
					// Uses the despesa/custo nature when it was found; otherwise the counterpart
					// has none.
					if (naturezaSaida != null)
						movimentacaoBancaria.setNatureza(naturezaSaida);
					// Persisted ahead of the main movement, as in the outgoing branch.
					service.salvarContrapartida(movimentacaoBancaria);
				}
			}
			// Withdrawal branch. Unlike the deposit branch, it runs for existing movements too, so
			// re-saving a withdrawal asks about the register again.
			if (OrigemMovimentacaoBancariaEnum.SAQUE_DINHEIRO.getOrigem()
					.equals(service.getMovimentacaoBancaria().getOrigem()
							.getOrigem())) {
				// A null register for the logged-in user means no register is open. The method
				// returns before saving, so the bank movement is not written either.
				if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
					MessageHelper
							.openWarning("Seu caixa está fechado. Para realizar a movimentação é necessário abri-lo.");
					return;
				}
				// The text starts with "Débito, " plus the origin text, followed by " -
				// <observation>" when the observation is non-null.
				String motivo = "Débito, "
						+ OrigemMovimentacaoBancariaEnum.SAQUE_DINHEIRO
								.getOrigem()
						+ (service.getMovimentacaoBancaria().getObservacao() != null ? " - "
								+ service.getMovimentacaoBancaria()
										.getObservacao()
								: "");
				// The register entry is generated only when the question dialog returns YES_ID. For any
				// other answer the bank movement is still saved.
				if (MessageHelper
						.openQuestionYesNo("Deseja lançar o valor do saque no caixa atual?") == IDialogConstants.YES_ID) {
					caixaService.gerarMovimentacaoEntradaMovimentacaoBancaria(
							motivo, service.getMovimentacaoBancaria()
									.getValor(), service
									.getMovimentacaoBancaria());
				}
			}

			// A deposit from the register takes money out of the register, so a cash exit is
			// generated when the movement is first saved. This branch needs an open register, the
			// same as the withdrawal.
			if (service.getMovimentacaoBancaria().getId() == null
					&& OrigemMovimentacaoBancariaEnum.DEPOSITO_CAIXA.getOrigem()
					.equals(service.getMovimentacaoBancaria().getOrigem()
							.getOrigem())) {
				// Checked before any register movement is generated, so a closed register leaves
				// both the bank movement and the register untouched.
				if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
					MessageHelper
							.openWarning("Seu caixa está fechado. Para realizar a movimentação é necessário abri-lo.");
					return;
				}
				// The text starts with "Crédito, " plus the origin text, with the observation
				// appended the same way as in the withdrawal branch.
				String motivo = "Crédito, "
						+ OrigemMovimentacaoBancariaEnum.DEPOSITO_CAIXA
								.getOrigem()
						+ (service.getMovimentacaoBancaria().getObservacao() != null ? " - "
								+ service.getMovimentacaoBancaria()
										.getObservacao()
								: "");
				// Records the deposited value as money leaving the register, linked to this bank
				// movement.
				caixaService.gerarMovimentacaoSaidaMovimentacaoBancaria(motivo,
						service.getMovimentacaoBancaria().getValor(), service
								.getMovimentacaoBancaria());
			}

			// Runs for every origin. A debit origin gives status SAIDA, any other gives ENTRADA.
			// When the matching nature was found, it replaces whatever nature was chosen with the
			// Natureza button.
			if (this.service.getMovimentacaoBancaria().getOrigem()
					.getDebito()) {
				this.service.getMovimentacaoBancaria().setStatus(
						StatusMovimentoEnum.SAIDA);
				if (naturezaSaida != null)
					this.service.getMovimentacaoBancaria().setNatureza(naturezaSaida);
			} else {
				this.service.getMovimentacaoBancaria().setStatus(
						StatusMovimentoEnum.ENTRADA);
				if (naturezaEntrada != null)
					this.service.getMovimentacaoBancaria().setNatureza(naturezaEntrada);
			}

			// Persists the edited movement. The success message and close() are reached only if
			// every step above completed without an exception or early return.
			this.service.salvar();
			MessageHelper
					.openInformation("Movimentação bancária salva com sucesso!");
			close();
		} catch (ValidationException ex) {
			// Validation failures show only their message, and the dialog stays open for
			// correction.
			new ErroDialog(ex.getMessage()).open();
		} catch (Exception e) {
			// Other exceptions are logged with their stack trace and shown as an error status. The
			// dialog stays open.
			this.log.error("Ocorreu um erro ao salvar movimentacao bancaria", e);
			MessageHelper.openErrorStatus(
					"Ocorreu um erro ao salvar a movimentação bancária",
					e.getMessage());
		}
	}

	/**
	 * Called from prepararDialog and from every user selection in the origin combo. It first hides
	 * both transfer sections, then shows at most the one whose origin text equals the movement's
	 * origin. With a null origin, both stay hidden. It ends by laying out again and rebuilding the
	 * bindings.
	 */
	private void ativarDesativarGrupos() {
		// With no linked conta a pagar/receber, the details section is removed entirely rather
		// than hidden.
		if (this.service.getMovimentacaoBancaria().getContaPagarReceber() == null) {
			this.stnConta.dispose();
		}

		// Hiding both sections first means a null origin, or an origin that is neither kind of
		// transfer, ends with both hidden.
		if ((this.sctnTransfContas != null) && (!this.sctnTransfContas.isDisposed())) {
			this.sctnTransfContas.setVisible(false);
		}

		if ((this.sctnRecTransContas != null)
				&& (!this.sctnRecTransContas.isDisposed())) {
			this.sctnRecTransContas.setVisible(false);
		}

		// The origin read here is the model value, so the binding must already have pushed the
		// combo selection into the movement.
		if (this.service.getMovimentacaoBancaria().getOrigem() != null) {
			if ((this.sctnTransfContas != null) && (!this.sctnTransfContas.isDisposed())) {
				this.sctnTransfContas
						.setVisible(OrigemMovimentacaoBancariaEnum.TRANSFERENCIA_CONTAS
								.getOrigem().equals(
										this.service.getMovimentacaoBancaria()
												.getOrigem().getOrigem()));
			}

			if ((this.sctnRecTransContas != null)
					&& (!this.sctnRecTransContas.isDisposed())) {
				this.sctnRecTransContas
						.setVisible(OrigemMovimentacaoBancariaEnum.RECEBIMENTO_TRANSFERENCIA_CONTA
								.getOrigem().equals(
										this.service.getMovimentacaoBancaria()
												.getOrigem().getOrigem()));
			}
		}

		// Recomputes the layout of compositeTop after the visibility and disposal changes above.
		this.compositeTop.layout(true);
		// Rebinds so the destination and source account fields, and the derived words and document
		// fields, reflect the current model.
		initDataBinding();
	}

	/**
	 * Builds the outgoing-transfer section inside compositeTop whatever the origin is;
	 * ativarDesativarGrupos decides later whether it is visible. For a new movement it clears
	 * contaDestino, so a destination is never carried into a fresh entry.
	 */
	public void grupoTransferenciaConta() {
		if (this.service.getMovimentacaoBancaria().getId() == null) {
			this.service.getMovimentacaoBancaria().setContaDestino(null);
		}
		this.sctnTransfContas = this.formToolkit.createSection(this.compositeTop, Section.TITLE_BAR);
		this.sctnTransfContas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));
		this.formToolkit.paintBordersFor(this.sctnTransfContas);
		this.sctnTransfContas
				.setText("Transferência entre Contas");
		this.sctnTransfContas.setExpanded(true);

		Composite compositeTransfContas = this.formToolkit.createComposite(
				this.sctnTransfContas, 0);
		this.formToolkit.paintBordersFor(compositeTransfContas);
		this.sctnTransfContas.setClient(compositeTransfContas);
		compositeTransfContas.setLayout(new GridLayout(3, false));

		Label lblContaDestino = new Label(compositeTransfContas, SWT.NONE);
		lblContaDestino.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1));
		this.formToolkit.adapt(lblContaDestino, true, true);
		lblContaDestino.setText("Conta de Destino");

		// Not editable; its text comes only from the binding to contaDestino.codigoDescricao in
		// initDataBinding.
		this.txtContaDestino = new Text(compositeTransfContas, SWT.BORDER);
		this.txtContaDestino.setEditable(false);
		this.txtContaDestino.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		this.formToolkit.adapt(this.txtContaDestino, true, true);

		Button btnSelecionarContaDestino = new Button(compositeTransfContas, SWT.NONE);

		// Opens a list of the company's bank accounts, labelled by codigoDescricao. On OK it
		// stores the first selected account as contaDestino and rebinds, so the field shows the
		// choice. Cancelling leaves contaDestino unchanged.
		btnSelecionarContaDestino
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						ElementListSelectionDialog dialog = 
								new ElementListSelectionDialog(ShellHelper.getModalShell(), new LabelProvider() {
							public String getText(Object element) {
								return ((Conta) element).getCodigoDescricao();
							}
						});
						dialog.setTitle("Contas");
						dialog.setMessage("Selecione uma conta");

						// Only bank accounts are offered as destinations, whereas the
						// source-account picker lists every company account.
						dialog.setElements(new ContaService()
								.getContasBancariasEmpresa().toArray());

						if (dialog.open() == Window.OK) {
							Conta contaSelecionada = (Conta) dialog
									.getFirstResult();
							MovimentacaoBancariaDialog.this.service
									.getMovimentacaoBancaria()
									.setContaDestino(contaSelecionada);
							MovimentacaoBancariaDialog.this.initDataBinding();
						}
					}
				});
		this.formToolkit.adapt(btnSelecionarContaDestino, true, true);
		btnSelecionarContaDestino.setImage(ImageEnum.ICONE_BUSCAR.getImage());
	}

	/**
	 * When the company has exactly one bank account, that account is put on the movement, even if
	 * the movement already had one. With zero or several accounts nothing changes.
	 * getContasBancariasEmpresa is called twice in that case.
	 */
	private void verificarConta() {
		ContaService contaService = new ContaService();
		if (contaService.getContasBancariasEmpresa().size() == 1)
			this.service.getMovimentacaoBancaria().setConta(
					contaService.getContasBancariasEmpresa().get(0));
	}

	/**
	 * Builds the incoming-transfer section; otherwise the same as grupoTransferenciaConta. For a
	 * new movement it clears contaOrigem so that no stale source account is kept.
	 */
	public void grupoRecebimentoTransContas() {
		if (this.service.getMovimentacaoBancaria().getId() == null) {
			this.service.getMovimentacaoBancaria().setContaOrigem(null);
		}
		this.sctnRecTransContas = this.formToolkit.createSection(this.compositeTop, Section.TITLE_BAR);
		this.sctnRecTransContas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 3, 1));
		this.formToolkit.paintBordersFor(this.sctnRecTransContas);
		this.sctnRecTransContas
				.setText("Recebimento de Transferência de Contas");
		this.sctnRecTransContas.setExpanded(true);

		Composite compositeRecTransContas = this.formToolkit.createComposite(
				this.sctnRecTransContas, 0);
		this.formToolkit.paintBordersFor(compositeRecTransContas);
		this.sctnRecTransContas.setClient(compositeRecTransContas);
		compositeRecTransContas.setLayout(new GridLayout(3, false));

		Label lblContaDeOrigem = new Label(compositeRecTransContas, SWT.NONE);
		lblContaDeOrigem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblContaDeOrigem.setText("Conta de Origem");

		this.txtContaOrigem = new Text(compositeRecTransContas, SWT.BORDER);
		this.txtContaOrigem.setEditable(false);
		this.txtContaOrigem.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1,
				1));
		this.formToolkit.adapt(this.txtContaOrigem, true, true);

		// The picker lists every company account, labelled as "<id> - <descricao>". On OK the
		// first result becomes contaOrigem and the bindings are rebuilt.
		Button btnSelecionarContaOrigem = new Button(compositeRecTransContas, SWT.NONE);

		btnSelecionarContaOrigem
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						ElementListSelectionDialog dialog = 
								new ElementListSelectionDialog(ShellHelper.getModalShell(), new LabelProvider() {
							public String getText(Object element) {
								return ((Conta) element).getId() + " - "
										+ ((Conta) element).getDescricao();
							}
						});
						dialog.setTitle("Contas");
						dialog.setMessage("Selecione uma conta");

						dialog.setElements(new ContaService().getContasEmpresa()
								.toArray());

						if (dialog.open() == Window.OK) {
							Conta contaSelecionada = (Conta) dialog
									.getFirstResult();
							MovimentacaoBancariaDialog.this.service
									.getMovimentacaoBancaria().setContaOrigem(contaSelecionada);
							MovimentacaoBancariaDialog.this.initDataBinding();
						}
					}
				});
		this.formToolkit.adapt(btnSelecionarContaOrigem, true, true);
		btnSelecionarContaOrigem.setImage(ImageEnum.ICONE_BUSCAR.getImage());
	}

	/**
	 * Builds three blocks in compositeTop: the account row, the movement section and the conta a
	 * pagar/receber section. It then calls prepararDialog before initDataBinding. initDataBinding
	 * dereferences both transfer sections, which do not exist until prepararDialog has created
	 * them. The method returns compositeTop, not the composite from the superclass.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		this.compositeTop = new Composite(composite, SWT.NONE);
		this.compositeTop.setLayout(new GridLayout(3, false));

		setTituloSection("Detalhes da conta bancária");

		Composite compositeConta = this.formToolkit
				.createComposite(this.compositeTop, SWT.NONE);
		compositeConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3,
				1));
		this.formToolkit.paintBordersFor(compositeConta);
		// Seven columns hold the first row: Conta label, text and button, then Agência label and
		// text, then Banco label and text. The second row is Titular label plus its text spanning
		// 6, which is 1 + 6 = 7.
		compositeConta.setLayout(new GridLayout(7, false));

		Label lblConta = new Label(compositeConta, SWT.NONE);
		lblConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblConta, true, true);
		lblConta.setText("Conta");

		// Disabled display field; the binding fills it from the account's codigoDigitoConta.
		this.txtConta = new Text(compositeConta, SWT.BORDER);
		GridData gdtxtConta = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdtxtConta.widthHint = 191;
		this.txtConta.setLayoutData(gdtxtConta);
		this.txtConta.setEnabled(false);
		this.formToolkit.adapt(this.txtConta, true, true);

		btnSelecionarConta = new Button(compositeConta, SWT.NONE);
		// Writes whatever the account picker returns into the movement without checking it, then
		// rebuilds the bindings so the account, agency, bank and holder fields follow the new
		// account.
		btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MovimentacaoBancariaDialog.this.conta = DialogHelper
						.openContaSelectionDialogList(new ContaService()
								.getContasBancariasEmpresa());
				MovimentacaoBancariaDialog.this.service.getMovimentacaoBancaria()
						.setConta(MovimentacaoBancariaDialog.this.conta);
				MovimentacaoBancariaDialog.this.initDataBinding();
			}
		});
		btnSelecionarConta.setToolTipText("Selecionar conta");
		btnSelecionarConta.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		this.formToolkit.adapt(btnSelecionarConta, true, true);

		Label lblAgencia = new Label(compositeConta, SWT.NONE);
		lblAgencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAgencia.setText("Agência");
		this.formToolkit.adapt(lblAgencia, true, true);

		this.txtAgencia = new Text(compositeConta, SWT.BORDER);
		this.txtAgencia.setEnabled(false);
		GridData gdtxtAgencia = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtAgencia.widthHint = 8;
		this.txtAgencia.setLayoutData(gdtxtAgencia);
		this.formToolkit.adapt(this.txtAgencia, true, true);

		Label lblBanco = new Label(compositeConta, SWT.NONE);
		lblBanco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBanco.setText("Banco");
		this.formToolkit.adapt(lblBanco, true, true);

		this.txtBanco = new Text(compositeConta, SWT.BORDER);
		this.txtBanco.setEnabled(false);
		GridData gdtext1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtext1.widthHint = -2;
		this.txtBanco.setLayoutData(gdtext1);
		this.formToolkit.adapt(this.txtBanco, true, true);

		Label lblTitular = new Label(compositeConta, SWT.NONE);
		lblTitular.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTitular.setText("Titular");
		this.formToolkit.adapt(lblTitular, true, true);

		this.txtTitular = new Text(compositeConta, SWT.BORDER);
		this.txtTitular.setEnabled(false);
		this.txtTitular.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6,
				1));
		this.formToolkit.adapt(this.txtTitular, true, true);

		Section stnMovimentacao = this.formToolkit.createSection(
				this.compositeTop, 256);
		GridData gdstnMovimentacao = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		gdstnMovimentacao.minimumHeight = 174;
		stnMovimentacao.setLayoutData(gdstnMovimentacao);
		stnMovimentacao.setText("Detalhes da movimentação bancária");
		stnMovimentacao.setExpanded(true);

		Composite compositeMovimentacao = this.formToolkit.createComposite(
				stnMovimentacao, 0);
		this.formToolkit.paintBordersFor(compositeMovimentacao);
		stnMovimentacao.setClient(compositeMovimentacao);
		// The eleven-column grid is kept aligned by the empty Label instances placed throughout
		// the section. Each one fills one cell.
		compositeMovimentacao.setLayout(new GridLayout(11, false));
		new Label(compositeMovimentacao, SWT.NONE);
		Label lblData = new Label(compositeMovimentacao, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblData, true, true);
		lblData.setText("Data");

		// The adapter places its own date control in compositeMovimentacao. getControl() hands
		// back that control so it can be given layout data and toolkit styling.
		dateChooserDataMovimentacao =  new DateChooserComboAdapter (compositeMovimentacao);
		this.txtDataMovimentacao = dateChooserDataMovimentacao.getControl();
		GridData gdtxtDataMovimentacao =  new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtDataMovimentacao.widthHint = 95;
		this.txtDataMovimentacao.setLayoutData(gdtxtDataMovimentacao);
		this.formToolkit.adapt(this.txtDataMovimentacao, true, true);

		Label lblTipo = new Label(compositeMovimentacao, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");

		// The input is the two codes "D" and "C". The label provider shows "Débito" for "D" and
		// "Crédito" for any other value. The selection is bound to tipoMovimentacao.
		this.cvTipo = new ComboViewer(compositeMovimentacao, SWT.READ_ONLY);

		this.cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		this.cvTipo.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element.equals("D")) {
					return "Débito";
				}
				return "Crédito";
			}
		});
		this.cvTipo.setInput(Arrays.asList(new String[] { "D", "C" }));
		// Each tipo change replaces the origin list with the avulso origins on the matching side.
		// "D" selects debit origins; any other value, including no selection, selects credit
		// origins.
		this.cvTipo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				String tipoMovimentacao = (String) SelectionHelper.getObject(MovimentacaoBancariaDialog.this.cvTipo
						.getSelection());
				MovimentacaoBancariaDialog.this.origens = new ArrayList<>();
				if ("D".equals(tipoMovimentacao)) {
					for (OrigemMovimentacaoBancariaEnum origem : OrigemMovimentacaoBancariaEnum
							.values()) {
						if ((origem.getDebito()) && (origem.isAvulso())) {
							MovimentacaoBancariaDialog.this.origens.add(origem);
						}
					}
				} else {
					for (OrigemMovimentacaoBancariaEnum origem : OrigemMovimentacaoBancariaEnum
							.values()) {
						if ((!origem.getDebito()) && (origem.isAvulso())) {
							MovimentacaoBancariaDialog.this.origens.add(origem);
						}
					}
				}
				MovimentacaoBancariaDialog.this.cvOrigem
						.setInput(MovimentacaoBancariaDialog.this.origens);
				MovimentacaoBancariaDialog.this.cvOrigem.refresh();
			}
		});
		this.comboTipo = this.cvTipo.getCombo();
		GridData gdcomboTipo = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdcomboTipo.widthHint = 225;
		this.comboTipo.setLayoutData(gdcomboTipo);
		this.formToolkit.adapt(this.comboTipo, true, true);

		Label lblOrigem = new Label(compositeMovimentacao, SWT.NONE);
		lblOrigem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblOrigem, true, true);
		lblOrigem.setText("Origem");

		// Starts with every origin value, before any tipo filter applies. The tipo listener later
		// replaces this input with the filtered list.
		this.cvOrigem = new ComboViewer(compositeMovimentacao, SWT.READ_ONLY);
		this.cvOrigem.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				OrigemMovimentacaoBancariaEnum origem = (OrigemMovimentacaoBancariaEnum) element;
				return origem.getOrigem();
			}
		});
		this.cvOrigem.setContentProvider(ArrayContentProvider.getInstance());
		this.cvOrigem.setInput(OrigemMovimentacaoBancariaEnum.values());
		this.comboOrigem = this.cvOrigem.getCombo();
		GridData gdcomboOrigem = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdcomboOrigem.widthHint = 240;
		this.comboOrigem.setLayoutData(gdcomboOrigem);
		// Listens on the SWT Combo, so only user selections reach ativarDesativarGrupos.
		// Programmatic selections made through the viewer or the binding do not.
		this.comboOrigem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MovimentacaoBancariaDialog.this.ativarDesativarGrupos();
			}
		});
		// Combo.select does not send a Selection event, so this preselection does not toggle the
		// transfer sections.
		this.cvOrigem.getCombo().select(0);

		this.cvOrigem.refresh();

		this.formToolkit.adapt(this.comboOrigem, true, true);

		new Label(compositeMovimentacao, SWT.NONE);
		new Label(compositeMovimentacao, SWT.NONE);
		Label lblValor = new Label(compositeMovimentacao, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");

		this.txtValor = new MoneyTextField(compositeMovimentacao);
		GridData gdtxtValor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValor.widthHint = 98;
		this.txtValor.setLayoutData(gdtxtValor);
		// When the value field loses focus, the amount in words is rewritten from the model value.
		// It therefore shows whatever the binding has already converted into valor.
		this.txtValor.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				MovimentacaoBancariaDialog.this.setExtenso();
			}

			public void focusGained(FocusEvent e) {
			}
		});
		this.formToolkit.adapt(this.txtValor, true, true);

		Label lblExtenso = new Label(compositeMovimentacao, SWT.NONE);
		lblExtenso.setText("Extenso");
		this.formToolkit.adapt(lblExtenso, true, true);

		// Disabled and not editable; it is filled only by setExtenso.
		this.txtExtenso = new Text(compositeMovimentacao, SWT.BORDER);
		this.txtExtenso.setEnabled(false);
		this.txtExtenso.setEditable(false);
		this.txtExtenso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6,
				1));
		this.formToolkit.adapt(this.txtExtenso, true, true);
		new Label(compositeMovimentacao, SWT.NONE);

		new Label(compositeMovimentacao, SWT.NONE);
		Label lblCliente = new Label(compositeMovimentacao, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCliente.setText("Cliente");
		this.formToolkit.adapt(lblCliente, true, true);

		this.txtClienteForn = new Text(compositeMovimentacao, SWT.BORDER);
		this.txtClienteForn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 8, 1));
		this.txtClienteForn.setEditable(false);
		this.txtClienteForn.setEnabled(false);
		this.formToolkit.adapt(this.txtClienteForn, true, true);

		this.btnSelecionarCliente = new Button(compositeMovimentacao, SWT.NONE);
		this.btnSelecionarCliente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 1, 1));
		// Writes the selected client or supplier onto the movement without checking it, then
		// rebinds so txtClienteForn shows its fantasiaCpfCnpj.
		this.btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor clifor = DialogHelper
						.openClienteFornecedorAllTipoSelectionDialog();
				MovimentacaoBancariaDialog.this.service
						.getMovimentacaoBancaria()
						.setClienteFornecedor(clifor);
				MovimentacaoBancariaDialog.this.initDataBinding();
			}
		});
		this.btnSelecionarCliente.setToolTipText("Selecionar cliente");
		this.btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		this.formToolkit.adapt(this.btnSelecionarCliente, true, true);
		new Label(compositeMovimentacao, SWT.NONE);

		Label lblGrupo = new Label(compositeMovimentacao, SWT.NONE);
		lblGrupo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblGrupo.setText("Grupo");
		this.formToolkit.adapt(lblGrupo, true, true);

		this.txtGrupoDespesa = new Text(compositeMovimentacao, SWT.BORDER);
		this.txtGrupoDespesa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 3, 1));
		this.txtGrupoDespesa.setEditable(false);
		this.txtGrupoDespesa.setEnabled(false);
		this.formToolkit.adapt(this.txtGrupoDespesa, true, true);

		this.btnSelecionarGrupo = new Button(compositeMovimentacao, SWT.NONE);
		// After storing the group and rebinding, focus moves to the OK button, which comes from
		// the superclass.
		this.btnSelecionarGrupo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				GrupoDespesaReceita grupo = DialogHelper
						.openGrupoDespesaReceitaSelectionDialog();
				MovimentacaoBancariaDialog.this.service
						.getMovimentacaoBancaria().setGrupo(grupo);
				MovimentacaoBancariaDialog.this.initDataBinding();
				MovimentacaoBancariaDialog.this.buttonOk.setFocus();
			}
		});
		this.btnSelecionarGrupo.setToolTipText("Selecionar grupo");
		this.btnSelecionarGrupo.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		this.formToolkit.adapt(this.btnSelecionarGrupo, true, true);
		new Label(compositeMovimentacao, SWT.NONE);

		Label lblNatureza = new Label(compositeMovimentacao, SWT.NONE);
		lblNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblNatureza.setText("Natureza");
		this.formToolkit.adapt(lblNatureza, true, true);
		new Label(compositeMovimentacao, SWT.NONE);

		this.txtNatureza = new Text(compositeMovimentacao, SWT.BORDER);
		this.txtNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1,
				1));
		this.txtNatureza.setEnabled(false);
		this.txtNatureza.setEditable(false);
		this.formToolkit.adapt(this.txtNatureza, true, true);

		this.btnSelecionarNatureza = new Button(compositeMovimentacao, SWT.NONE);
		// okPressed may later replace this choice with one of the two bank-movement natures when
		// those are found.
		this.btnSelecionarNatureza.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Natureza natureza = DialogHelper.openNaturezaSelectionDialog();
				MovimentacaoBancariaDialog.this.service
						.getMovimentacaoBancaria().setNatureza(natureza);
				MovimentacaoBancariaDialog.this.initDataBinding();
			}
		});
		this.btnSelecionarNatureza.setToolTipText("Selecionar natureza");
		this.btnSelecionarNatureza.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		this.formToolkit.adapt(this.btnSelecionarNatureza, true, true);
		new Label(compositeMovimentacao, SWT.NONE);

		Label lblObservacao = new Label(compositeMovimentacao, SWT.NONE);
		lblObservacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblObservacao, true, true);
		lblObservacao.setText("Observação");

		// Multi-line, wrapping field bound to observacao, which okPressed requires for a new
		// movement.
		this.txtObservacao = new Text(compositeMovimentacao, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		GridData gdtext = new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1);
		gdtext.widthHint = 719;
		gdtext.heightHint = 63;
		this.txtObservacao.setLayoutData(gdtext);
		this.formToolkit.adapt(this.txtObservacao, true, true);
		new Label(compositeMovimentacao, SWT.NONE);

		// Read-only details of the linked conta a pagar/receber. The widgets are always created,
		// and ativarDesativarGrupos disposes the section when no such link exists.
		this.stnConta = this.formToolkit.createSection(this.compositeTop, Section.TITLE_BAR);
		GridData gdstnConta = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		gdstnConta.heightHint = 174;
		this.stnConta.setLayoutData(gdstnConta);
		this.stnConta.setText("Detalhes da conta a pagar/receber");
		this.stnConta.setExpanded(true);

		Composite compositeContaPagar = this.formToolkit.createComposite(
				this.stnConta, 0);
		this.formToolkit.paintBordersFor(compositeContaPagar);
		this.stnConta.setClient(compositeContaPagar);
		compositeContaPagar.setLayout(new GridLayout(11, false));

		Label lblNrDoc = new Label(compositeContaPagar, SWT.NONE);
		lblNrDoc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNrDoc.setText("Nr Doc");
		this.formToolkit.adapt(lblNrDoc, true, true);

		this.txtNrDocumento = new Text(compositeContaPagar, SWT.BORDER);
		this.txtNrDocumento.setEditable(false);
		this.txtNrDocumento.setEnabled(false);
		GridData gdmoneyTextField = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdmoneyTextField.widthHint = 17;
		this.txtNrDocumento.setLayoutData(gdmoneyTextField);
		this.formToolkit.adapt(this.txtNrDocumento, true, true);

		Label lblTipoConta = new Label(compositeContaPagar, SWT.NONE);
		lblTipoConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoConta.setText("Tipo");
		this.formToolkit.adapt(lblTipoConta, true, true);

		this.txtTipoConta = new Text(compositeContaPagar, SWT.BORDER);
		this.txtTipoConta.setEditable(false);
		this.txtTipoConta.setEnabled(false);
		this.txtTipoConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				4, 1));
		this.formToolkit.adapt(this.txtTipoConta, true, true);

		Label lblOrigemConta = new Label(compositeContaPagar, SWT.NONE);
		lblOrigemConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblOrigemConta.setText("Origem");
		this.formToolkit.adapt(lblOrigemConta, true, true);

		this.txtOrigemConta = new Text(compositeContaPagar, SWT.BORDER);
		this.txtOrigemConta.setEnabled(false);
		this.txtOrigemConta.setEditable(false);
		GridData gdtxtOrigemConta = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtOrigemConta.widthHint = 155;
		this.txtOrigemConta.setLayoutData(gdtxtOrigemConta);
		this.formToolkit.adapt(this.txtOrigemConta, true, true);

		Label lblDocOrigem = new Label(compositeContaPagar, SWT.NONE);
		lblDocOrigem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDocOrigem.setText("Doc Origem");
		this.formToolkit.adapt(lblDocOrigem, true, true);

		this.txtDocOrigem = new Text(compositeContaPagar, SWT.BORDER);
		this.txtDocOrigem.setEnabled(false);
		this.txtDocOrigem.setEditable(false);
		GridData gdmoneyTextField3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
				1);
		gdmoneyTextField3.widthHint = 19;
		this.txtDocOrigem.setLayoutData(gdmoneyTextField3);
		this.formToolkit.adapt(this.txtDocOrigem, true, true);

		// Must come first: it builds the transfer sections and runs ativarDesativarGrupos, and
		// initDataBinding relies on both.
		prepararDialog();
		this.context = initDataBinding();

		// Runs after binding so the enable states set here are final.
		bloquearCampos();
		setExtenso();
		setNrDocOrigem();

		// An existing movement that is not avulsa cannot be saved again from this dialog. Its OK
		// button is disabled, while every field still shows its values.
		if ((this.service.getMovimentacaoBancaria().getId() != null)
				&& (!this.service.getMovimentacaoBancaria().isAvulsa())) {
			disableButtonOk();
		}
		return this.compositeTop;
	}

	/**
	 * For an existing movement that already has an origin, tipo and origin are locked. After
	 * verificarConta, it builds both transfer sections before ativarDesativarGrupos, which needs
	 * them to exist.
	 */
	protected void prepararDialog() {
		if ((this.service.getMovimentacaoBancaria().getOrigem() != null)
				&& (this.service.getMovimentacaoBancaria().getId() != null)) {
			this.comboTipo.setEnabled(false);
			this.comboOrigem.setEnabled(false);
		}

		verificarConta();
		grupoTransferenciaConta();
		grupoRecebimentoTransContas();
		ativarDesativarGrupos();
	}

	/**
	 * Writes the current value in words through CurrencyWriterHelper. A null value leaves the
	 * field's previous text in place.
	 */
	private void setExtenso() {
		if (this.service.getMovimentacaoBancaria().getValor() != null)
			this.txtExtenso.setText(CurrencyWriterHelper.write(this.service
					.getMovimentacaoBancaria().getValor()));
	}

	/**
	 * Checks the possible sources of the linked document in a fixed order, and each non-null one
	 * overwrites the text set before it. The last one present wins. For example, with an NF-e
	 * number of 10 and a service order numbered 7, the field shows 7. A cupom fiscal, when
	 * present, beats all others. With no linked conta a pagar/receber the field is not touched.
	 */
	private void setNrDocOrigem() {
		ContaPagarReceber contaPagRec = this.service
				.getMovimentacaoBancaria().getContaPagarReceber();
		if (contaPagRec != null) {
			if (contaPagRec.getNumeroNfe() != null) {
				this.txtDocOrigem.setText(contaPagRec.getNumeroNfe()
						.toString());
			}
			if (contaPagRec.getNumeroNfce() != null) {
				this.txtDocOrigem.setText(contaPagRec.getNumeroNfce()
						.toString());
			}
			if (contaPagRec.getAuxiliarVenda() != null) {
				this.txtDocOrigem.setText(contaPagRec.getAuxiliarVenda()
						.getId().toString());
			}
			if (contaPagRec.getOrdemServico() != null) {
				this.txtDocOrigem.setText(contaPagRec.getOrdemServico()
						.getNumeroOrdem().toString());
			}
			if (contaPagRec.getCupomFiscal() != null)
				this.txtDocOrigem.setText(contaPagRec.getNumeroCfe().toString());
		}
	}

	/**
	 * Builds a new context every call. Each POJO observable captures the object returned by the
	 * getter at that moment, for example the current getConta(), and plain POJO properties do not
	 * report changes. That is why every setter-based button handler calls this method again after
	 * replacing an object.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();

		// The account, agency, bank and holder fields are read from properties of the movement's
		// current account.
		IObservableValue<String> observeTextTxtContaObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtConta);
		IObservableValue<Object> contaServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("codigoDigitoConta", String.class).observe(this.service.getMovimentacaoBancaria().getConta());
		bindingContext.bindValue(observeTextTxtContaObserveWidget, 
				contaServicegetMovimentacaoBancariaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtContaAgenciaObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtAgencia);
		IObservableValue<Object> contaAgenciaServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("codigoDigitoAgencia", String.class).observe(this.service.getMovimentacaoBancaria().getConta());
		bindingContext.bindValue(observeTextTxtContaAgenciaObserveWidget, 
				contaAgenciaServicegetMovimentacaoBancariaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtContaBancoObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtBanco);
		IObservableValue<Object> contaBancoServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("descricao", String.class).observe(this.service.getMovimentacaoBancaria().getConta());
		bindingContext.bindValue(observeTextTxtContaBancoObserveWidget, 
				contaBancoServicegetMovimentacaoBancariaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtContaTitularObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtTitular);
		IObservableValue<Object> contaTitularServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("razaoSocial", String.class).observe(this.service.getMovimentacaoBancaria().getConta());
		bindingContext.bindValue(observeTextTxtContaTitularObserveWidget, 
				contaTitularServicegetMovimentacaoBancariaObserveValue, null, null);
		
		// The adapter observable exchanges Date values directly with dataMovimentacao, so no
		// converter is needed.
		IObservableValue<Date> observeTextTxtDataMovimentacaoObserveWidget = new DateChooserComboAdapterObservableValue(dateChooserDataMovimentacao);
		IObservableValue<Object> dataMovimentacaoServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("dataMovimentacao").observe(this.service.getMovimentacaoBancaria());
		bindingContext.bindValue(observeTextTxtDataMovimentacaoObserveWidget, 
				dataMovimentacaoServicegetMovimentacaoBancariaObserveValue, null, null);
		
		// Binding the tipo viewer selection to tipoMovimentacao lets the constructor's default "D"
		// select Débito.
		IObservableValue<Object> observeTextComboTipoObserveWidget = (IObservableValue<Object>)ViewerProperties.singleSelection().observe(this.cvTipo);
		IObservableValue<Object> tipoMovimentacaoServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("tipoMovimentacao").observe(this.service.getMovimentacaoBancaria());
		bindingContext.bindValue(observeTextComboTipoObserveWidget, 
				tipoMovimentacaoServicegetMovimentacaoBancariaObserveValue, null, null);
		
		IObservableValue<Object> observeTextComboOrigemObserveWidget = (IObservableValue<Object>)ViewerProperties.singleSelection().observe(this.cvOrigem);
		IObservableValue<Object> origemServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("origem").observe(this.service.getMovimentacaoBancaria());
		bindingContext.bindValue(observeTextComboOrigemObserveWidget, 
				origemServicegetMovimentacaoBancariaObserveValue, null, null);
		
		// valor is a BigDecimal, so the helper converters translate between the text and the
		// number in both directions.
		IObservableValue<String> observeTextTxtValorObserveWidget = (IObservableValue<String>)WidgetProperties.text(24).observe(this.txtValor);
		IObservableValue<Object> valorServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("valor").observe(this.service.getMovimentacaoBancaria());
		bindingContext.bindValue(observeTextTxtValorObserveWidget, 
				valorServicegetMovimentacaoBancariaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = (IObservableValue<String>)WidgetProperties.text(24).observe(this.txtObservacao);
		IObservableValue<Object> observacaoServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("observacao").observe(this.service.getMovimentacaoBancaria());
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, 
				observacaoServicegetMovimentacaoBancariaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtClienteFornObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtClienteForn);
		IObservableValue<Object> clienteServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("fantasiaCpfCnpj").observe(this.service.getMovimentacaoBancaria().getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtClienteFornObserveWidget, 
				clienteServicegetMovimentacaoBancariaObserveValue, null, null);
		
		// A movement linked to a conta a pagar/receber takes its group, nature, document number,
		// type and origin from that record.
		if (this.service.getMovimentacaoBancaria().getContaPagarReceber() != null) {
			IObservableValue<String> observeTextTxtGrupoObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtGrupoDespesa);
			IObservableValue<Object> grupoServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("descricao").observe(this.service.getMovimentacaoBancaria().getContaPagarReceber().getGrupoDespesaReceita());
			bindingContext.bindValue(observeTextTxtGrupoObserveWidget, 
					grupoServicegetMovimentacaoBancariaObserveValue, null, null);
			
			IObservableValue<String> observeTextTxtNaturezaObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtNatureza);
			IObservableValue<Object> naturezaServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("descricao").observe(this.service.getMovimentacaoBancaria().getContaPagarReceber().getNatureza());
			bindingContext.bindValue(observeTextTxtNaturezaObserveWidget, 
					naturezaServicegetMovimentacaoBancariaObserveValue, null, null);
			
			IObservableValue<String> observeTextTxtNrDocObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtNrDocumento);
			IObservableValue<Object> nrDocServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("numeroDocumento").observe(this.service.getMovimentacaoBancaria().getContaPagarReceber());
			bindingContext.bindValue(observeTextTxtNrDocObserveWidget, 
					nrDocServicegetMovimentacaoBancariaObserveValue, null, null);
			
			IObservableValue<String> observeTextTxtTipoContaObserveWidget = (IObservableValue<String>)WidgetProperties.text(24).observe(this.txtTipoConta);
			IObservableValue<Object> tipoContaServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("descricao").observe(this.service.getMovimentacaoBancaria().getContaPagarReceber().getTipo());
			bindingContext.bindValue(observeTextTxtTipoContaObserveWidget, 
					tipoContaServicegetMovimentacaoBancariaObserveValue, null, null);
			
			IObservableValue<String> observeTextTxtOrigemContaObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtOrigemConta);
			IObservableValue<Object> origemContaServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("origem").observe(this.service.getMovimentacaoBancaria().getContaPagarReceber());
			bindingContext.bindValue(observeTextTxtOrigemContaObserveWidget, 
					origemContaServicegetMovimentacaoBancariaObserveValue, null, null);
		}else if (this.service.getMovimentacaoBancaria().isAvulsa()) {
			IObservableValue<String> observeTextTxtGrupoObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtGrupoDespesa);
			IObservableValue<Object> grupoServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("descricao").observe(this.service.getMovimentacaoBancaria().getGrupo());
			bindingContext.bindValue(observeTextTxtGrupoObserveWidget, 
					grupoServicegetMovimentacaoBancariaObserveValue, null, null);
			
			IObservableValue<String> observeTextTxtNaturezaObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtNatureza);
			IObservableValue<Object> naturezaServicegetMovimentacaoBancariaObserveValue = PojoProperties.value("descricao").observe(this.service.getMovimentacaoBancaria().getNatureza());
			bindingContext.bindValue(observeTextTxtNaturezaObserveWidget, 
					naturezaServicegetMovimentacaoBancariaObserveValue, null, null);
		}
		
		// Both transfer sections must already exist; a null section here throws
		// NullPointerException. The check only skips binding for a disposed section, not for a
		// hidden one.
		if (!(this.sctnTransfContas.isDisposed())) {
			IObservableValue<String> observeTextTxtContaDestinoObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtContaDestino);
			// The bean class is given explicitly, so the codigoDescricao property is resolved from
			// Conta even while contaDestino is still null.
			IObservableValue<Object> contaDestinoServicegetMovimentacaoBancariaObserveValue = PojoProperties.value(Conta.class, "codigoDescricao", String.class).observe(this.service.getMovimentacaoBancaria().getContaDestino());
			bindingContext.bindValue(observeTextTxtContaDestinoObserveWidget, 
					contaDestinoServicegetMovimentacaoBancariaObserveValue, null, null);
		}
		
		if (!(this.sctnRecTransContas.isDisposed())) {
			IObservableValue<String> observeTextTxtContaOrigemObserveWidget = (IObservableValue<String>)WidgetProperties.text(0).observe(this.txtContaOrigem);
			IObservableValue<Object> contaOrigemServicegetMovimentacaoBancariaObserveValue = PojoProperties.value(Conta.class, "codigoDescricao", String.class).observe(this.service.getMovimentacaoBancaria().getContaOrigem());
			bindingContext.bindValue(observeTextTxtContaOrigemObserveWidget, 
					contaOrigemServicegetMovimentacaoBancariaObserveValue, null, null);
		}
		// The words and document fields are not bound, so they are refreshed by hand after each
		// rebind.
		setExtenso();
		setNrDocOrigem();
		return bindingContext;
	}

	/**
	 * An existing movement has its account, date, tipo, origin and value controls disabled, along
	 * with the three picker buttons. Then, for any avulsa movement, the group, nature and client
	 * buttons are enabled again. For example, an existing avulsa movement ends with only those
	 * three pickers active, while a new movement that is not avulsa is not changed here.
	 */
	public void bloquearCampos() {
		if (this.service.getMovimentacaoBancaria().getId() != null) {
			this.btnSelecionarGrupo.setEnabled(false);
			this.btnSelecionarNatureza.setEnabled(false);
			this.btnSelecionarCliente.setEnabled(false);
			this.txtConta.setEnabled(false);
			this.btnSelecionarConta.setEnabled(false);
			this.txtDataMovimentacao.setEnabled(false);
			dateChooserDataMovimentacao.setEnabled(false);
			this.comboTipo.setEnabled(false);
			this.comboOrigem.setEnabled(false);
			this.txtValor.setEnabled(false);
		}

		if (this.service.getMovimentacaoBancaria().isAvulsa()) {
			this.btnSelecionarGrupo.setEnabled(true);
			this.btnSelecionarNatureza.setEnabled(true);
			this.btnSelecionarCliente.setEnabled(true);
		}
	}

	/**
	 * A fixed starting size large enough for the three stacked blocks; the shell style set in the
	 * constructors has no resize flag.
	 */
	protected Point getInitialSize() {
		return new Point(900, 650);
	}

	public String getTitleDialog() {
		return "Movimentação bancária";
	}

	public String getMessageDialog() {
		return "Lançamento de movimentação bancária avulsa";
	}

	/**
	 * Loaded through WindowBuilder's ResourceManager from a path relative to the plugin.
	 */
	public Image getImageDialog() {
		return ResourceManager
				.getPluginImage("movimentacaoBancaria/movBancaria32.png");
	}
}
