/*
 * Looks up a cash register session (Caixa) by its number and overwrites either its informed
 * closing amounts (cash, cheque, card and PIX) or only its opening amount, chosen by the flag
 * given to the constructor. That flag controls which rows exist, the labels, the initial size and
 * the texts of the title, message and notices. Typing a number, or picking one in
 * SelecaoCaixaDialog, calls buscarCaixa, which loads the Caixa into a shared field and fills the
 * read-only current-value fields. okPressed then parses the edit fields, copies them into that
 * same Caixa and saves it through CaixaService. In opening mode it also recomputes the closing
 * totals and saves a second time.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import com.ibm.icu.text.DecimalFormat;

import java.math.BigDecimal;
import java.text.ParseException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AlterarValorFechamentoCaixaDialog extends VelvonorDialog {

	private static Logger log = Logger.getLogger(AlterarValorFechamentoCaixaDialog.class);
	
	/**
	 * Shared by every section, label and field built in createDialogArea to paint borders and give
	 * form styling; it is created when the dialog object is constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtNumeroCaixa;
	/**
	 * Shows the closing date in closing mode and the opening date in opening mode; display only,
	 * disabled.
	 */
	private Text txtDataFechamento;
	/**
	 * Shows the informed closing cash amount or the opening amount, depending on the mode.
	 */
	private Text txtVlrFechamentoAtual;
	/**
	 * This and the next two display fields are created only in closing mode and stay null
	 * otherwise, so every access must be inside an isFechamento check.
	 */
	private Text txtValorFechamentoChequeAtual;
	private Text txtValorFechamentoCartaoAtual;
	private Text txtValorFechamentoPixAtual;
	/**
	 * Editable new amount; in opening mode it is the only edit field and holds the new opening
	 * value.
	 */
	private Text txtValorFechamentoDinheiro;
	/**
	 * Like the cheque, card and PIX display fields, these three edit fields exist only in closing
	 * mode.
	 */
	private Text txtValorFechamentoCheque;
	private Text txtValorFechamentoCartao;
	private Text txtValorFechamentoPix;
	/**
	 * Session being edited: set by buscarCaixa or setCaixa, and null while no valid session is
	 * loaded, which makes okPressed refuse to save.
	 */
	private Caixa caixa;
	private CaixaService caixaService = new CaixaService();
	/**
	 * Fixed at construction: true edits the closing values, false edits the opening value.
	 */
	private boolean isFechamento;
	/**
	 * Word put into the title, the message and the success notice, for example "fechamento" in
	 * closing mode.
	 */
	private String situacaoCaixa;
	
	public AlterarValorFechamentoCaixaDialog(boolean isFechamento) {
		super();
		this.isFechamento = isFechamento;
		if(isFechamento) {
			situacaoCaixa = "fechamento";
		}else {
			situacaoCaixa = "abertura";
		}
	}

	/**
	 * Create contents of the dialog
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);

		/*
		 * Secao caixa
		 */
		final Section sctnCaixa = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCaixa);
		sctnCaixa.setText("Caixa");

		final Composite compositeCaixa = formToolkit.createComposite(sctnCaixa, SWT.NONE);
		formToolkit.paintBordersFor(compositeCaixa);
		sctnCaixa.setClient(compositeCaixa);
		// Three columns: label, number field and search button.
		compositeCaixa.setLayout(new GridLayout(3, false));

		final Label lblNumeroCaixa = new Label(compositeCaixa, SWT.NONE);
		lblNumeroCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeroCaixa, true, true);
		lblNumeroCaixa.setText("Número do caixa");

		txtNumeroCaixa = new NumberTextField(compositeCaixa, SWT.BORDER);
		// Losing focus runs the lookup, so leaving the field by mouse also refreshes the displayed
		// values.
		txtNumeroCaixa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				buscarCaixa(txtNumeroCaixa.getText());
			}
		});

		txtNumeroCaixa.setMessage("Número do caixa + Enter(↵)");
		// A traversal key such as Enter or Tab also runs the lookup. Tab then moves focus as well,
		// so focusLost can repeat the same lookup right after.
		txtNumeroCaixa.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(final TraverseEvent e) {
				buscarCaixa(txtNumeroCaixa.getText());
			}

		});
		txtNumeroCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNumeroCaixa, true, true);

		final Button btnBuscarCaixas = new Button(compositeCaixa, SWT.NONE);
		btnBuscarCaixas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The picker gets the same mode flag. Its chosen number is written into the field
				// and looked up, the same path as typing it.
				SelecaoCaixaDialog sel = new SelecaoCaixaDialog(isFechamento);
				if (sel.open() == SelecaoCaixaDialog.OK) {
					txtNumeroCaixa.setText(sel.getCaixaSelecionado());
					buscarCaixa(txtNumeroCaixa.getText());
				}
			}

		});
		formToolkit.adapt(btnBuscarCaixas, true, true);
		btnBuscarCaixas.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		
		/* 
		 * Informações atuais
		 */
		
		final Section sctnValorAtual = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnValorAtual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnValorAtual);
		sctnValorAtual.setText(isFechamento ? "Valor do fechamento atual" : "Valor de abertura atual");

		Composite compositeValorAtual = new Composite(sctnValorAtual, SWT.NONE);
		formToolkit.adapt(compositeValorAtual);
		formToolkit.paintBordersFor(compositeValorAtual);
		sctnValorAtual.setClient(compositeValorAtual);
		compositeValorAtual.setLayout(new GridLayout(2, false));

		Label lblDataFechamento = new Label(compositeValorAtual, SWT.NONE);
		lblDataFechamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataFechamento, true, true);
		lblDataFechamento.setText(isFechamento ? "Data do fechamento" : "Data da abertura");

		txtDataFechamento = new Text(compositeValorAtual, SWT.BORDER);
		txtDataFechamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Display fields are disabled and filled only by buscarCaixa.
		txtDataFechamento.setEnabled(false);
		formToolkit.adapt(txtDataFechamento, true, true);

		Label lblValorFechamentoAtual = new Label(compositeValorAtual, SWT.NONE);
		lblValorFechamentoAtual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorFechamentoAtual, true, true);
		lblValorFechamentoAtual.setText(isFechamento ? "Valor do fechamento em dinheiro" : "Valor da abertura em dinheiro");

		txtVlrFechamentoAtual = new Text(compositeValorAtual, SWT.BORDER);
		txtVlrFechamentoAtual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtVlrFechamentoAtual.setEnabled(false);
		formToolkit.adapt(txtVlrFechamentoAtual, true, true);

		// The cheque, card and PIX rows exist only in closing mode. Opening mode shows just the
		// date and one amount, which is why its initial size is smaller.
		if(isFechamento) {

			Label lblValorChequeFechamentoAtual = new Label(compositeValorAtual, SWT.NONE);
			lblValorChequeFechamentoAtual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblValorChequeFechamentoAtual, true, true);
			lblValorChequeFechamentoAtual.setText("Valor do fechamento em cheque");

			txtValorFechamentoChequeAtual = new Text(compositeValorAtual, SWT.BORDER);
			txtValorFechamentoChequeAtual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtValorFechamentoChequeAtual.setEnabled(false);
			formToolkit.adapt(txtValorFechamentoChequeAtual, true, true);
			
			
			Label lblValorCartaoCreditoFechamentoAtual = new Label(compositeValorAtual, SWT.NONE);
			lblValorCartaoCreditoFechamentoAtual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblValorCartaoCreditoFechamentoAtual, true, true);
			lblValorCartaoCreditoFechamentoAtual.setText("Valor do fechamento em cartão");

			txtValorFechamentoCartaoAtual = new Text(compositeValorAtual, SWT.BORDER);
			txtValorFechamentoCartaoAtual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtValorFechamentoCartaoAtual.setEnabled(false);
			formToolkit.adapt(txtValorFechamentoCartaoAtual, true, true);
			
			
			Label lblValorPixFechamentoAtual = new Label(compositeValorAtual, SWT.NONE);
			lblValorPixFechamentoAtual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblValorPixFechamentoAtual, true, true);
			lblValorPixFechamentoAtual.setText("Valor do fechamento em PIX");

			txtValorFechamentoPixAtual = new Text(compositeValorAtual, SWT.BORDER);
			txtValorFechamentoPixAtual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtValorFechamentoPixAtual.setEnabled(false);
			formToolkit.adapt(txtValorFechamentoPixAtual, true, true);
		
		}

		/*
		 * Informações a alterar
		 */
		final Section sctnFechamento = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnFechamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnFechamento);
		sctnFechamento.setText(isFechamento ? "Fechamento" : "Abertura");

		Composite compositeFechamento = formToolkit.createComposite(sctnFechamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeFechamento);
		sctnFechamento.setClient(compositeFechamento);
		compositeFechamento.setLayout(new GridLayout(2, false));
		

		Label lblValorDinheiroFechamento = formToolkit.createLabel(compositeFechamento, isFechamento ? "Valor do fechamento em dinheiro" : "Valor da abertura em dinheiro", SWT.NONE);
		lblValorDinheiroFechamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtValorFechamentoDinheiro = new MoneyTextField(compositeFechamento, SWT.BORDER);
		txtValorFechamentoDinheiro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorFechamentoDinheiro, true, true);
		// Starts with the text of BigDecimal.ZERO ("0"). okPressed parses whatever text is left,
		// so a field the user never edits is saved from this starting text, not from the stored
		// amount.
		txtValorFechamentoDinheiro.setText(BigDecimal.ZERO.toString());

        if(isFechamento) {

			Label lblValorChequeFechamento = formToolkit.createLabel(compositeFechamento, "Valor do fechamento em cheque", SWT.NONE);
			lblValorChequeFechamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			txtValorFechamentoCheque = new MoneyTextField(compositeFechamento, SWT.BORDER);
			txtValorFechamentoCheque.setEnabled(isFechamento);
			txtValorFechamentoCheque.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			formToolkit.adapt(txtValorFechamentoCheque, true, true);
			txtValorFechamentoCheque.setText(BigDecimal.ZERO.toString());
			
			
			Label lblValorCartaoCreditoFechamento = formToolkit.createLabel(compositeFechamento, "Valor do fechamento em cartão", SWT.NONE);
			lblValorCartaoCreditoFechamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			txtValorFechamentoCartao = new MoneyTextField(compositeFechamento, SWT.BORDER);
			txtValorFechamentoCartao.setEnabled(isFechamento);
			txtValorFechamentoCartao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			formToolkit.adapt(txtValorFechamentoCartao, true, true);
			txtValorFechamentoCartao.setText(BigDecimal.ZERO.toString());
			
			
			Label lblValorPixFechamento = formToolkit.createLabel(compositeFechamento, "Valor do fechamento em Pix", SWT.NONE);
			lblValorPixFechamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			txtValorFechamentoPix = new MoneyTextField(compositeFechamento, SWT.BORDER);
			txtValorFechamentoPix.setEnabled(isFechamento);
			txtValorFechamentoPix.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			formToolkit.adapt(txtValorFechamentoPix, true, true);
			txtValorFechamentoPix.setText(BigDecimal.ZERO.toString());
        
        }
		removeDefaultButtonOk();
		return container;
	}

	/**
	 * Empty text returns at once without clearing anything, so a session loaded earlier stays in
	 * caixa. new Long parses the text as a decimal long. Text that is not a valid long throws
	 * NumberFormatException, and this method does not catch it.
	 */
	private void buscarCaixa(String id) {
		if(id.isEmpty()) {
			return;
		}
		Long idCaixa = new Long(id);
		/*
		 * Faz a busca do caixa
		 */
		caixa = caixaService.find(idCaixa);
		
		if(caixa != null) {
			
			// A Caixa that is still open cannot have its closing values changed. The field is
			// cleared, so okPressed has nothing to save. Only the date and
			// cash display fields are cleared here; the cheque, card and PIX displays keep their
			// earlier text.
			if(caixa.isAberto() && isFechamento) {
				NotifierHelper.notifyWarn("Atenção!", "Não é possivel alterar o valor do fechamento de um caixa aberto.");
				caixa = null;
				txtDataFechamento.setText("");
				txtVlrFechamentoAtual.setText("");
				txtNumeroCaixa.forceFocus();
			}else {
				
				// In closing mode each of the four amounts is shown in the default locale's
				// currency format only when it is not null. A null amount leaves whatever text
				// that field showed before.
				if(isFechamento) {

					// A missing closing date is shown as a fixed text instead of an empty field,
					// so the user can tell the session was found.
					if(caixa.getDataFechamento() != null)
						txtDataFechamento.setText(FormatterHelper.formatDataMask(caixa.getDataFechamento(), "dd/MM/yyyy HH:mm:ss"));
					else
						txtDataFechamento.setText("Sem data de fechamento");
					
					if(caixa.getValorFechamentoInformado() != null)
						txtVlrFechamentoAtual.setText(DecimalFormat.getCurrencyInstance().format(caixa.getValorFechamentoInformado()));
					
					if(caixa.getValorFechamentoChequeInformado() != null)
						txtValorFechamentoChequeAtual.setText(DecimalFormat.getCurrencyInstance().format(caixa.getValorFechamentoChequeInformado()));
					
					if(caixa.getValorInformadoCartoes() != null) 
						txtValorFechamentoCartaoAtual.setText(DecimalFormat.getCurrencyInstance().format(caixa.getValorInformadoCartoes()));
					
					if(caixa.getValorInformadoPix() != null) 
						txtValorFechamentoPixAtual.setText(DecimalFormat.getCurrencyInstance().format(caixa.getValorInformadoPix()));
					
				}else {
					
					// Opening mode reuses the same two display fields for the opening date and the
					// opening value.
					if(caixa.getDataAbertura() != null)
						txtDataFechamento.setText(FormatterHelper.formatDataMask(caixa.getDataAbertura(), "dd/MM/yyyy HH:mm:ss"));
					else
						txtDataFechamento.setText("Sem data de abertura");
					
					if(caixa.getValorAbertura() != null)
						txtVlrFechamentoAtual.setText(DecimalFormat.getCurrencyInstance().format(caixa.getValorAbertura()));
					
				}
			}
		}else {
			// No session found: tell the user and clear the display fields. caixa is already null
			// from find, so okPressed will refuse to save.
			MessageHelper.openInformation("Nenhum caixa localizado com o número informado.");
			txtDataFechamento.setText("");
			txtVlrFechamentoAtual.setText("");
			// Os campos de cheque, cartão e PIX só existem no fechamento
			if(isFechamento) {
				txtValorFechamentoChequeAtual.setText("");
				txtValorFechamentoCartaoAtual.setText("");
				txtValorFechamentoPixAtual.setText("");
			}
			// The requested number is logged at info level for tracing.
			log.info("nenhum caixa com id: " + id);
		}
	}

	@Override
	protected void okPressed() {

		// Without a loaded session the dialog only shows an error and stays open, because
		// super.okPressed is not reached.
		if(caixa == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Selecione um caixa para continuar");
		}else {
			
			// Defaults of zero matter only in opening mode, where cheque, card and PIX are never
			// parsed and never written.
			BigDecimal novoValorFechamentoDinheiro = BigDecimal.ZERO, novoValorFechamentoCheque = BigDecimal.ZERO;
			BigDecimal novoValorFechamentoCartao = BigDecimal.ZERO, novoValorFechamentoPix = BigDecimal.ZERO;
			
			// Every field is parsed before any value is copied into caixa. A parse failure
			// therefore logs and returns with nothing changed, nothing saved and the dialog still
			// open, and the user gets no on-screen message.
			try {
				novoValorFechamentoDinheiro = FormatterHelper.parseBigDecimal(txtValorFechamentoDinheiro.getText());
			} catch (ParseException e) {
				log.error("Erro ao transformar valor do campo dinheiro", e);
				return;
			}
			
			if(isFechamento) {
				
				try {
					novoValorFechamentoCheque = FormatterHelper.parseBigDecimal(txtValorFechamentoCheque.getText());
				} catch (ParseException e) {
					log.error("Erro ao transformar valor do campo cheque", e);
					return;
				}
				
				try {
					novoValorFechamentoCartao = FormatterHelper.parseBigDecimal(txtValorFechamentoCartao.getText());
				} catch (ParseException e) {
					log.error("Erro ao transformar valor do campo cartão de crédito", e);
					return;
				}
				
				try {
					novoValorFechamentoPix = FormatterHelper.parseBigDecimal(txtValorFechamentoPix.getText());
				} catch (ParseException e) {
					log.error("Erro ao transformar valor do campo pix", e);
					return;
				}
				
			}
			
			/*
			 * Altera o valor do fechamento
			 */

			if(isFechamento) {
				caixa.setValorFechamentoInformado(novoValorFechamentoDinheiro);
				caixa.setValorFechamentoChequeInformado(novoValorFechamentoCheque);
				caixa.setValorInformadoCartoes(novoValorFechamentoCartao);
				caixa.setValorInformadoPix(novoValorFechamentoPix);
			}else {
				caixa.setValorAbertura(novoValorFechamentoDinheiro);
			}
			
			// saveOrUpdate takes no argument, so the session must be handed to the service first.
			// The second save below relies on it still holding this same object.
			caixaService.setCaixa(caixa);
			caixaService.saveOrUpdate();
			
			// After the opening value is saved, the closing cash and cheque totals are recomputed
			// from MovimentacaoCaixaService and stored with a second save. The totals are computed
			// only after the first save has run.
			if(!isFechamento) {
				caixa.setValorFechamento(new MovimentacaoCaixaService().getTotalEmCaixaFormas(caixa));
				caixa.setValorFechamentoCheque(new MovimentacaoCaixaService().getTotalEmCaixaCheque(caixa));
				caixaService.saveOrUpdate();
			}
			
			// In opening mode the notice reads "O valor de abertura do caixa foi alterado com
			// sucesso". The superclass okPressed then runs and ends the dialog as accepted.
			NotifierHelper.notifySuccess("Caixa alterado", "O valor de " + situacaoCaixa + " do caixa foi alterado com sucesso");
			super.okPressed();
		}

	}

	/**
	 * Return the initial size of the dialog
	 */
	@Override
	protected Point getInitialSize() {
		
		// Closing mode has three more rows in both the current and the edit sections, so it is 400
		// by 570 pixels. Opening mode is 400 by 400.
		if(isFechamento)
			return new Point(400, 570);
		else
			return new Point(400, 400);
	}

	@Override
	public String getTitleDialog() {
		
		// Closing mode gives "Alterar valor do fechamento de caixa".
		return "Alterar valor do " + situacaoCaixa + " de caixa";
	}

	@Override
	public String getMessageDialog() {
		// Opening mode gives "Para alterar o valor de abertura do caixa informe o número do caixa
		// e o valor."
		return "Para alterar o valor de " + situacaoCaixa + " do caixa informe o número do caixa e o valor.";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Returns the session loaded by the last successful lookup, or whatever setCaixa set, or null.
	 */
	public Caixa getCaixa() {
		return caixa;
	}

	/**
	 * Presets the session without going through buscarCaixa. The display fields stay empty, and
	 * the open-session check made in buscarCaixa is skipped.
	 */
	public void setCaixa(final Caixa caixa) {
		this.caixa = caixa;
	}

}
