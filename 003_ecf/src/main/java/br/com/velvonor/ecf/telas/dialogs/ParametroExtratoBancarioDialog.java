/*
 * Asks for a date range and an optional account as the parameters of a bank statement report.
 * createDialogArea lays out start and end date pickers and an account row whose buttons either
 * pick one of the company's accounts or clear the choice. okPressed copies the picker values into
 * dataInicial and dataFinal and keeps the dialog open until both are set. The getters expose the
 * chosen period and account after OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametroExtratoBancarioDialog extends VelvonorDialog {
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Starts as an empty Conta, becomes the picked account after a selection, and is null after
	 * Limpar, so getConta can return any of these three states.
	 */
	private Conta conta = new Conta();
	private Text txtConta;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Button btnLimpar;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// The cast requires the superclass's dialog area to use a GridLayout. Two columns put each
		// date label on the same row as its picker.
		GridLayout gridLayout = (GridLayout) container.getLayout();
		gridLayout.numColumns = 2;

		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setText("Data Inicial");

		dtInicial = new DateChooserComboAdapter(container, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);

		Label lblDataFinal = new Label(container, SWT.NONE);
		lblDataFinal.setText("Data Final");

		dtFinal = new DateChooserComboAdapter(container, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
		
		Section sctnConta = formToolkit.createSection(container, Section.TITLE_BAR);
		// Spans both columns, so the account section takes a full row below the dates.
		sctnConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnConta);
		sctnConta.setText("Conta");
		
		Composite composite_1 = formToolkit.createComposite(sctnConta, SWT.NONE);
		formToolkit.paintBordersFor(composite_1);
		sctnConta.setClient(composite_1);
		// Three columns: the account text, the select button and the clear button.
		composite_1.setLayout(new GridLayout(3, false));
		
		txtConta = new Text(composite_1, SWT.BORDER);
		txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Disabled, so the text changes only through the two buttons.
		txtConta.setEnabled(false);
		
		Button btnSelecionar = formToolkit.createButton(composite_1, "", SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(
						ShellHelper.getModalShell(), 
						new LabelProvider() {
							@Override
							public String getText(Object element) {
								// Each entry shows the id and the description, e.g. id 3 gives "3
								// - " followed by the description.
								return ((Conta) element).getId() + " - " + ((Conta) element).getDescricao();
							}
						});

				dialog.setTitle("Selecione uma conta");
				// The list is loaded again from ContaService each time the button is pressed.
				dialog.setElements(new ContaService().getContasEmpresa().toArray());
				
				if (dialog.open() == Window.OK) {
					// Only the first selected element is used.
					Conta contaSelecionada = (Conta) dialog.getFirstResult();
					setConta(null);
					setConta(contaSelecionada);
					txtConta.setText(contaSelecionada.getCodigoDescricao());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		btnLimpar = formToolkit.createButton(composite_1, "", SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears to null, not to a new Conta as at construction.
				conta = null;
				txtConta.setText("");
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		setTituloSection("Período");
		return container;
	}
	

	@Override
	protected void okPressed() {
		// Dates are read from the pickers only here, so the getters return null until OK has been
		// pressed, unless they were set through the setters.
		setarData();
		
		// If either date is missing, the error is shown and the method returns without calling
		// super.okPressed, so the dialog stays open.
		if (dataInicial == null || dataFinal == null) {
			setErrorMessage("Informe o período!");
			return;
		}
		
		super.okPressed();
	}
	
	
	@Override
	protected Point getInitialSize() {
		return new Point(343, 295);
	}
	

	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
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


	@Override
	public String getTitleDialog() {
		return "Relatório de extrato bancário";
	}
	

	@Override
	public String getMessageDialog() {
		return "Relatório de extrato de movimentações bancárias";
	}
	
	@Override
	public Image getImageDialog() {
		return null;
	}
}
