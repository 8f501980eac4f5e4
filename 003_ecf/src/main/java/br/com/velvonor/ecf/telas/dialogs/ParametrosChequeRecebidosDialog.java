/*
 * Collects the filters for a received-cheques report: a date range, a status and an optional
 * client or supplier. createDialogArea builds two labelled date pickers, a read-only status combo
 * and a client section. The client text field is filled only through a selection dialog and
 * emptied by a clear button. The date and status fields are copied from the widgets only in
 * okPressed, so callers read getDataInicial, getDataFinal and getStatus after the dialog ends with
 * OK. getClifor, by contrast, is set as soon as a client is picked.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametrosChequeRecebidosDialog extends VelvonorDialog {
	private Integer status = null;
	private ClienteFornecedor clifor;
	private Date dataInicial;
	private Date dataFinal;
	private ComboViewer cvStatus;
	/**
	 * Status codes in display order. okPressed stores the combo's selection index as the status,
	 * which matches the code only because the list starts at "0" and rises by one; for example,
	 * picking "Compensado", the third entry, gives 2.
	 */
	private List<String> lista = Arrays.asList("0", "1", "2", "3", "4");
	private Text txtClifor;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Button btnLimpar;

	/**
	 * Create the dialog.
	 */
	public ParametrosChequeRecebidosDialog() {
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) area.getLayout();
		// Two columns: each row is a right-aligned label followed by its field.
		gridLayout.numColumns = 2;
		setTituloSection("Período");

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Data Inicial");

		dtInicial = new DateChooserComboAdapter(area, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);

		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("Data Final");

		dtFinal = new DateChooserComboAdapter(area, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);

		Label lblStatus = new Label(area, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblStatus.setText("Status");

		// READ_ONLY limits the user to the five listed entries; the selection index stays -1 until
		// one is picked.
		cvStatus = new ComboViewer(area, SWT.READ_ONLY);
		Combo combo = cvStatus.getCombo();
		GridData gdCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCombo.widthHint = 159;
		combo.setLayoutData(gdCombo);
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setInput(lista);

		cvStatus.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				// Maps each code to its label; any element other than "0" to "3", which here is
				// only "4", falls through to "Cancelado".
				if (element.toString().equals("0"))
					return "A baixar";
				else if (element.toString().equals("1"))
					return "Baixado/A compensar";
				else if (element.toString().equals("2"))
					return "Compensado";
				else if (element.toString().equals("3"))
					return "Trocado";
				else
					return "Cancelado";
			}

		});

		Section sctnCliente = formToolkit.createSection(area, Section.TITLE_BAR);
		// Spans both columns so the client section sits at full width below the label/field rows.
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Cliente");

		Composite composite = formToolkit.createComposite(sctnCliente, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnCliente.setClient(composite);
		// Three columns: the name field, the search button and the clear button.
		composite.setLayout(new GridLayout(3, false));

		txtClifor = new Text(composite, SWT.BORDER);
		txtClifor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Disabled so the client can change only through the two buttons, which keeps the text and
		// the clifor field in step.
		txtClifor.setEnabled(false);

		Button btnSelecionarClifor = formToolkit.createButton(composite, "", SWT.NONE);
		btnSelecionarClifor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				// A null result from the selection dialog keeps the previous client and its text.
				if (cf != null) {
					setClifor(cf);
					txtClifor.setText(clifor.getNomeFantasia() + " - " + clifor.getCpfCnpj());

				}

			}
		});

		btnSelecionarClifor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		btnLimpar = formToolkit.createButton(composite, "", SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears both the stored client and its text, so getClifor returns null
				// afterwards.
				clifor = null;
				txtClifor.setText("");
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(353, 332);
	}

	/**
	 * Called only from okPressed. It overwrites any dates stored earlier through setDataInicial or
	 * setDataFinal with the pickers' current values.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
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

	@Override
	protected void okPressed() {
		setarData();
		// An index of -1 means no entry was chosen, which gives a null status instead of an index.
		if (cvStatus.getCombo().getSelectionIndex() == -1)
			setStatus(null);
		else
			setStatus(cvStatus.getCombo().getSelectionIndex());
		super.okPressed();
	}

	public ClienteFornecedor getClifor() {
		return clifor;
	}

	public void setClifor(ClienteFornecedor clifor) {
		this.clifor = clifor;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de Cheques Recebidos";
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
