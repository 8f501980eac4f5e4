/*
 * Lets the user build and prune the contributor notes attached to the NotaFiscal given to the
 * constructor. Each note pairs a field name of up to 20 characters with a text of up to 60.
 * createDialogArea lays out two input rows, an add button and a two-column table whose input is
 * the note's own observation collection. The add listener and the table's remove menu both change
 * that collection directly, so edits reach the NotaFiscal as they happen rather than on confirm.
 * okPressed only rechecks the count cap before closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ObsContribuinteNfe;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ObservacoesContribuinteNfeDialog extends VelvonorDialog {

	/**
	 * Used only to give each widget the forms look through adapt; it is bound to the default
	 * display rather than to the dialog's shell.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/**
	 * The note whose observation collection is edited in place; every add and remove goes straight
	 * to it.
	 */
	private NotaFiscal notaFiscal;
	private Text txtCampoContrib;
	private Text txtObsContribuinte;
	private TableViewer tvObsContribuinte;
	
	public ObservacoesContribuinteNfeDialog(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}
	
	@Override
	protected Control createDialogArea(final Composite parent) {
		// The base area receives a nested container so the four-column grid below does not change
		// the base layout.
		final Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		// First row holds a label, a field and two fillers. Second row holds a label, the
		// observation field spanning two columns and the add button. The table then spans all
		// four.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblCampoContrib = new Label(container, SWT.NONE);
		lblCampoContrib.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCampoContrib.setText("Campo");
		formToolkit.adapt(lblCampoContrib, true, true);
		
		txtCampoContrib = new Text(container, SWT.BORDER);
		GridData gdTxtCampoContrib = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCampoContrib.widthHint = 150;
		txtCampoContrib.setMessage("Identificação do campo");
		txtCampoContrib.setLayoutData(gdTxtCampoContrib);
		// Typing stops at 20 characters; the length checks in the add listener restate the same
		// caps.
		txtCampoContrib.setTextLimit(20);
		formToolkit.adapt(txtCampoContrib, true, true);
		
		// The two empty labels pad the first row to four cells so "Observação" starts a new row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		Label lblObservaoContribuinte = new Label(container, SWT.NONE);
		lblObservaoContribuinte.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblObservaoContribuinte.setText("Observação");
		formToolkit.adapt(lblObservaoContribuinte, true, true);
		
		txtObsContribuinte = new Text(container, SWT.BORDER);
		txtObsContribuinte.setMessage("Conteúdo do campo de uso livre do contribuinte");
		txtObsContribuinte.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtObsContribuinte.setTextLimit(60);
		formToolkit.adapt(txtObsContribuinte, true, true);
		
		Button btnAdicionarObsContribuinte = new Button(container, SWT.NONE);
		// The listener refers to tvObsContribuinte, which is only created further down; that works
		// because it runs on a click, after createDialogArea has finished.
		btnAdicionarObsContribuinte.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// Checks run in order: cap, blanks, then lengths. With 10 entries already present,
				// size() > 9 holds and an 11th is refused; with 9, the add goes through and the
				// list reaches 10. A null or empty collection skips the cap.
				if (notaFiscal.getObservacoesContribuinte() != null && !notaFiscal.getObservacoesContribuinte().isEmpty() && notaFiscal.getObservacoesContribuinte().size() > 9) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Não permitido adicionar. Limite de 10 observações alcançado!");
					return;
				}
				
				// isBlank treats whitespace-only input as missing, so "   " in either field is
				// refused. Unlike the cap, this shows in the dialog's message area rather than as
				// a notification.
				if (StringUtils.isBlank(txtCampoContrib.getText()) || StringUtils.isBlank(txtObsContribuinte.getText())) {
					setErrorMessage("Informe o campo e observação do contribuinte!");
					return;
				}
				
				if (txtCampoContrib.getText().length() > 20) {
					setErrorMessage("Campo do contribuinte limitado a 20 caracteres!");
					return;
				}
				
				if (txtObsContribuinte.getText().length() > 60) {
					setErrorMessage("Observação do contribuinte limitado a 60 caracteres!");
					return;
				}
				
				// The new entry gets its back-reference to the note before being handed to it.
				ObsContribuinteNfe obsContribuinte = new ObsContribuinteNfe();
				obsContribuinte.setCampo(txtCampoContrib.getText());
				obsContribuinte.setTexto(txtObsContribuinte.getText());
				obsContribuinte.setNotaFiscal(notaFiscal);
				notaFiscal.adicionarObservacaoConstribuinte(obsContribuinte);
				
				// Input is set again rather than only refreshed so the table picks up the
				// collection even if it was null when the viewer first received its input.
				tvObsContribuinte.setInput(notaFiscal.getObservacoesContribuinte());
				tvObsContribuinte.refresh();
				
				// Cleared only on success; when any check fails, both fields keep what the user
				// typed.
				txtCampoContrib.setText(StringUtils.EMPTY);
				txtObsContribuinte.setText(StringUtils.EMPTY);
			}
		});
		btnAdicionarObsContribuinte.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionarObsContribuinte.setText("Adicionar");
		formToolkit.adapt(btnAdicionarObsContribuinte, true, true);
		
		tvObsContribuinte = new TableViewer(container, SWT.FULL_SELECTION | SWT.BORDER);
		// ArrayContentProvider turns the collection into rows; each row element is an
		// ObsContribuinteNfe, which both label providers below cast to.
		tvObsContribuinte.setContentProvider(ArrayContentProvider.getInstance());
		tvObsContribuinte.setInput(notaFiscal.getObservacoesContribuinte());
		
		Table tableObsContribuinte = tvObsContribuinte.getTable();
		tableObsContribuinte.setLinesVisible(true);
		tableObsContribuinte.setHeaderVisible(true);
		tableObsContribuinte.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.adapt(tableObsContribuinte, true, true);
		
		TableViewerColumn tvcCampoContrib = new TableViewerColumn(tvObsContribuinte, SWT.NONE);
		tvcCampoContrib.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ObsContribuinteNfe obsContrib = (ObsContribuinteNfe) element;
				return obsContrib.getCampo();
			}
		});
		TableColumn tblclmnCampoContrib = tvcCampoContrib.getColumn();
		tblclmnCampoContrib.setWidth(150);
		tblclmnCampoContrib.setText("Campo");
		
		TableViewerColumn tvcObservaoContrib = new TableViewerColumn(tvObsContribuinte, SWT.NONE);
		tvcObservaoContrib.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ObsContribuinteNfe obsContrib = (ObsContribuinteNfe) element;
				return obsContrib.getTexto();
			}
		});
		TableColumn tblclmnObservaoContrib = tvcObservaoContrib.getColumn();
		tblclmnObservaoContrib.setWidth(380);
		tblclmnObservaoContrib.setText("Observação");
		
		// Right-click menu on the table, offering removal of the selected row.
		Menu menuObsContrib = new Menu(tableObsContribuinte);
		tableObsContribuinte.setMenu(menuObsContrib);
		
		MenuItem mntmRemoverObsContrib = new MenuItem(menuObsContrib, SWT.NONE);
		mntmRemoverObsContrib.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverObsContrib.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ObsContribuinteNfe obsContribSelecionado = (ObsContribuinteNfe) SelectionHelper.getObject(tvObsContribuinte.getSelection());
				// A null result from the helper leaves both the collection and the table
				// untouched.
				if (obsContribSelecionado != null) {
					notaFiscal.removeObservacaoContribuinte(obsContribSelecionado);
					// Refresh re-reads the viewer's current input; unlike the add path, the input
					// is not set again.
					tvObsContribuinte.refresh();
				}
			}
		});
		mntmRemoverObsContrib.setText("Remover");
		
		tvObsContribuinte.refresh();
		
		return area;
	}
	
	@Override
	protected void okPressed() {
		// Same limit as the add button: confirming is refused only when the list holds more than 10
		// entries, so a note with exactly 10 observations can still be confirmed here.
		if (notaFiscal.getObservacoesContribuinte() != null && !notaFiscal.getObservacoesContribuinte().isEmpty() && notaFiscal.getObservacoesContribuinte().size() > 10) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Não permitido adicionar. Limite de 10 observações alcançado!");
			return;
		}
		
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		// 580 pixels of width leaves room for the 150- and 380-pixel columns plus borders.
		return new Point(580, 400);
	}
	
	@Override
	public String getTitleDialog() {
		return "Observações do contribuinte";
	}

	@Override
	public String getMessageDialog() {
		// The "máximo 10" text matches the cap applied by the add button.
		return "Observações de interesse do contribuinte (máximo 10)";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
