/*
 * Collects the parameters for a bank-movements report: a date period, an origin chosen from the
 * OrigemMovimentacaoBancariaEnum values, a type code for credit, debit or both, an optional
 * account and a show-user flag. The listeners built in createDialogArea write straight into
 * fields. The two dates are the exception: okPressed copies them from the date choosers and then
 * checks them. OK is accepted only when both dates are set; otherwise an error message is shown
 * and the dialog stays open, and the public getters expose the chosen values.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Date;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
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

public class ParametrosMovimentacoesBancariasDialog extends VelvonorDialog {

	/**
	 * Type code set by the radio buttons: "A" for Ambos, "C" for Crédito, "D" for Débito. It keeps
	 * "A" until one of them is clicked.
	 */
	private String tipo = "A";

	private Date dataInicial;

	private Date dataFinal;

	/**
	 * Starts as an empty Conta rather than null, but the clear button assigns null. So with no
	 * account chosen, getConta may return either an empty object or null.
	 */
	private Conta conta = new Conta();

	/**
	 * Receives toString() of the selected enum constant and stays null while no origin has been
	 * picked.
	 */
	private String origem = null;
	
	private Text txtConta;

	private boolean mostrarUsuario = false;
	
	private DateChooserComboAdapter dtInicial;
	
	private DateChooserComboAdapter dtFinal;

	/**
	 * Toolkit bound to the default display; the origin label, both sections, their composites and
	 * the account buttons are created through it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);

		// Assumes the superclass area uses a GridLayout; two columns put each label on the left of
		// its control.
		GridLayout gridLayout = (GridLayout) area.getLayout();
		gridLayout.numColumns = 2;

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Data Inicial");

		dtInicial = new DateChooserComboAdapter(area,SWT.BORDER,TipoDateChooser.INICIO);
		
		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("Data Final");

		dtFinal = new DateChooserComboAdapter(area,SWT.BORDER,TipoDateChooser.FIM);

		Label lblOrigem = formToolkit.createLabel(area, "Origem", SWT.NONE);
		lblOrigem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		ComboViewer cvOrigem = new ComboViewer(area, SWT.READ_ONLY);
		cvOrigem.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				OrigemMovimentacaoBancariaEnum origemSelecionado = (OrigemMovimentacaoBancariaEnum) element;
				return origemSelecionado.getOrigem();
			}
		});
		
		cvOrigem.setContentProvider(ArrayContentProvider.getInstance());
		cvOrigem.setInput(OrigemMovimentacaoBancariaEnum.values());
		
		// Each selection overwrites origem with the constant's toString(), not the text shown by
		// the label provider.
		cvOrigem.addSelectionChangedListener(event -> {
			OrigemMovimentacaoBancariaEnum origemMovimentacao = (OrigemMovimentacaoBancariaEnum) SelectionHelper
					.getObject(cvOrigem.getSelection());
			origem = origemMovimentacao.toString();
		});
		
		Combo comboOrigem = cvOrigem.getCombo();
		GridData gdComboOrigem = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1,
				1);
		// Fixed width of 181 pixels for the combo.
		gdComboOrigem.widthHint = 181;
		comboOrigem.setLayoutData(gdComboOrigem);
		
		final Section sctnTipo = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnTipo);
		sctnTipo.setText("Tipo");

		Composite composite = formToolkit.createComposite(sctnTipo, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnTipo.setClient(composite);
		// Five columns because the three radio buttons are separated by two empty labels acting as
		// spacers.
		composite.setLayout(new GridLayout(5, false));

		Button btnAmbos = new Button(composite, SWT.RADIO);
		btnAmbos.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tipo = "A";
			}
		});
		btnAmbos.setText("Ambos");

		new Label(composite, SWT.NONE);

		Button btnCredito = new Button(composite, SWT.RADIO);
		btnCredito.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = "C";
			}
		});
		btnCredito.setText("Crédito");

		new Label(composite, SWT.NONE);

		Button btnDebito = new Button(composite, SWT.RADIO);
		btnDebito.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tipo = "D";
			}
		});
		btnDebito.setText("Débito");

		final Section sctnConta = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnConta);
		sctnConta.setText("Conta");

		Composite compositeConta = formToolkit.createComposite(sctnConta, SWT.NONE);
		formToolkit.paintBordersFor(compositeConta);
		sctnConta.setClient(compositeConta);
		compositeConta.setLayout(new GridLayout(3, false));
		
		txtConta = new Text(compositeConta, SWT.BORDER);
		txtConta.setEnabled(false);
		txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtConta.setEditable(false);
		
		// Text-less button showing only the search icon set below; it opens the account picker.
		Button btnSelecionar = formToolkit.createButton(compositeConta, "", SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(
						ShellHelper.getModalShell(), new LabelProvider() {
							@Override
							public String getText(Object element) {
								return ((Conta) element).getId() + " - "
										+ ((Conta) element).getDescricao();
							}
						});
				dialog.setTitle("Selecione uma conta");
				// The account list is fetched again from ContaService on every click, and each
				// entry is labelled "id - descricao".
				dialog.setElements(new ContaService().getContasEmpresa().toArray());

				if (dialog.open() == Window.OK) {
					Conta contaSelecionada = (Conta) dialog
							.getFirstResult();
					
					// Ends with the chosen account in the field and its code and description in
					// the read-only text box.
					setConta(null);
					setConta(contaSelecionada);
					txtConta.setText(contaSelecionada.getCodigoDescricao());
				}

			}
		});

		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimpar = formToolkit.createButton(compositeConta, "", SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing sets the account to null, not back to an empty Conta.
				conta = null;
				txtConta.setText("");
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Button button = new Button(area, SWT.CHECK);
		button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Toggles on each click; because it starts false like the unchecked box, it tracks
				// the box's state.
				if (mostrarUsuario) {
					mostrarUsuario = false;
				} else {
					mostrarUsuario = true;
				}

			}
		});
		button.setText("Mostrar Usuário");
		
		// Passes "Período" to the superclass as its section title.
		setTituloSection("Período");

		return area;
	}

	@Override
	protected void okPressed() {
		// Dates are read first so the check below sees the current chooser values.
		setarData();
		if (dataInicial != null && dataFinal != null) {
			getOrigem();
			super.okPressed();
		} else
			setErrorMessage("Informe o período!");
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 339 by 411 pixels.
		return new Point(339, 411);
	}

	/**
	 * Called only from okPressed, so the date getters return null before OK unless the setters
	 * were used.
	 */
	private void setarData() {
		this.dataInicial = this.dtInicial.getValue();
		this.dataFinal = this.dtFinal.getValue();
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public Conta getConta() {
		return conta;
	}

	public void setConta(Conta conta) {
		this.conta = conta;
	}

	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	public boolean isMostrarUsuario() {
		return mostrarUsuario;
	}

	public void setMostrarUsuario(boolean mostrarUsuario) {
		this.mostrarUsuario = mostrarUsuario;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de Movimentações Bancárias";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

}
