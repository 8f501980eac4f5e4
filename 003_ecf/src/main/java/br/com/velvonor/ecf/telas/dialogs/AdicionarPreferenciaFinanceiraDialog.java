/*
 * Collects a default nature, an optional income/expense group and a default account, each picked
 * through a selection dialog from DialogHelper. Each pick is stored in a field and echoed into a
 * read-only text box, and each remove button clears both the field and the box. okPressed closes
 * the dialog only when nature and account are set. Callers read the three choices through the
 * getters once the dialog has closed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class AdicionarPreferenciaFinanceiraDialog extends VelvonorDialog{

	/**
	 * One toolkit per dialog instance, bound to the default display; it creates the section and
	 * composite and adapts every widget so they take the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * These three fields are the dialog's result; the button handlers and any outside caller write
	 * them only through the setters.
	 */
	private Conta conta;
	private Natureza natureza;
	private GrupoDespesaReceita despesaReceita;
	private Text txtNatureza;
	/**
	 * Shows the chosen income/expense group.
	 */
	private Text text_1;
	private Text txtContaPadrao;
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));

		// The section's body is the composite built below and attached with setClient.
		Section sctnPreferencia = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnPreferencia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPreferencia);
		sctnPreferencia.setText("Preferência");

		Composite composite = formToolkit.createComposite(sctnPreferencia, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnPreferencia.setClient(composite);
		// Each row fills exactly four cells, in the order label, read-only text, search button,
		// remove button, so the three rows line up.
		composite.setLayout(new GridLayout(4, false));

		Label lblNatureza = formToolkit.createLabel(composite, "Natureza", SWT.NONE);
		lblNatureza.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		// Disabled and not editable, so the text changes only through the buttons and stays in
		// step with the natureza field.
		txtNatureza = new Text(composite, SWT.BORDER);
		txtNatureza.setEnabled(false);
		txtNatureza.setEditable(false);
		txtNatureza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNatureza, true, true);

		Button btnSelecionarNatureza = new Button(composite, SWT.NONE);
		btnSelecionarNatureza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the current nature and its text unchanged.
				Natureza nat = DialogHelper.openNaturezaSelectionDialog();
				if (nat != null) {
					setNatureza(nat);
					txtNatureza.setText(nat.getCodigoDescricao());
				}
			}
		});
		formToolkit.adapt(btnSelecionarNatureza, true, true);
		btnSelecionarNatureza.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnRemoverNatureza = new Button(composite, SWT.NONE);
		btnRemoverNatureza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing both the field and the text keeps them in step; okPressed will then
				// refuse to close until a nature is picked again.
				setNatureza(null);
				txtNatureza.setText("");
			}
		});
		formToolkit.adapt(btnRemoverNatureza, true, true);
		btnRemoverNatureza.setImage(ImageEnum.ICONE_REMOVER.getImage());

		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(label, true, true);
		label.setText("Receitas/Despesas");

		text_1 = new Text(composite, SWT.BORDER);
		text_1.setEnabled(false);
		text_1.setEditable(false);
		text_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(text_1, true, true);

		Button btnSelecionarDespesaReceita = new Button(composite, SWT.NONE);
		btnSelecionarDespesaReceita.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// As with nature, a null result keeps the previous group.
				GrupoDespesaReceita grupo = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
				if (grupo != null) {
					setDespesaReceita(grupo);
					text_1.setText(grupo.getCodigoDescricao());
				}
			}
		});
		formToolkit.adapt(btnSelecionarDespesaReceita, true, true);
		btnSelecionarDespesaReceita.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnRemoverReceitaDespesa = new Button(composite, SWT.NONE);
		btnRemoverReceitaDespesa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The group is optional, so clearing it does not block okPressed.
				setDespesaReceita(null);
				text_1.setText("");
			}
		});
		formToolkit.adapt(btnRemoverReceitaDespesa, true, true);
		btnRemoverReceitaDespesa.setImage(ImageEnum.ICONE_REMOVER.getImage());

		Label lblConta = new Label(composite, SWT.NONE);
		lblConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblConta, true, true);
		lblConta.setText("Conta padrão");

		txtContaPadrao = new Text(composite, SWT.BORDER);
		txtContaPadrao.setEnabled(false);
		txtContaPadrao.setEditable(false);
		txtContaPadrao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtContaPadrao, true, true);

		Button btnSelecionarConta = new Button(composite, SWT.NONE);
		btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result keeps the previous account.
				Conta cont = DialogHelper.openContaSelectionDialog();
				if (cont != null) {
					setConta(cont);
					txtContaPadrao.setText(cont.getCodigoDescricao());
				}
			}
		});
		formToolkit.adapt(btnSelecionarConta, true, true);
		btnSelecionarConta.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnRemoverConta = new Button(composite, SWT.NONE);
		btnRemoverConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setConta(null);
				txtContaPadrao.setText("");
			}
		});
		formToolkit.adapt(btnRemoverConta, true, true);
		btnRemoverConta.setImage(ImageEnum.ICONE_REMOVER.getImage());

		return area;
	}
	
	@Override
	protected void okPressed() {
		
		
		// Nature is checked before account, so when both are missing only the nature message
		// shows. Each early return leaves the dialog open with the message in the title area. The
		// income/expense group is not checked.
		if(getNatureza() == null){
			setErrorMessage("Obrigatório a natureza padrão para prosseguir");
			return;
		}
		
		if(getConta() == null){
			setErrorMessage("Obrigatório a conta de baixa padrão para prosseguir");
			return;
		}
		
		super.okPressed();
	}
	
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting width and height in pixels.
		return new Point(427, 319);
	}
	@Override
	public String getTitleDialog() {
		return "Preferência financeira";
	}
	@Override
	public String getMessageDialog() {
		return "Informe as preferências financeiras para continuar";
	}
	@Override
	public Image getImageDialog() {
		return ImageEnum.ICONE_RELATORIO.getImage();
	}
	/**
	 * Read by callers after the dialog closes; null if no account was picked.
	 */
	public Conta getConta() {
		return conta;
	}
	public void setConta(Conta conta) {
		this.conta = conta;
	}
	public Natureza getNatureza() {
		return natureza;
	}
	public void setNatureza(Natureza natureza) {
		this.natureza = natureza;
	}
	public GrupoDespesaReceita getDespesaReceita() {
		return despesaReceita;
	}
	public void setDespesaReceita(GrupoDespesaReceita despesaReceita) {
		this.despesaReceita = despesaReceita;
	}
}
