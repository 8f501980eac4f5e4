/*
 * Dialog, marked deprecated, that picks a departamento and a subdepartamento for a
 * products-by-department report. Each search button loads every record through its service and
 * shows an ElementListSelectionDialog labelled by getDescricao. A confirmed choice is stored in a
 * field and its description is shown in a disabled text box. Cancelling keeps the earlier choice.
 * Callers read the fields through the getters after the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;

import java.util.List;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.wb.swt.ResourceManager;

@Deprecated
public class ParametrosRelatorioProdutosDepartamentoDialog extends VelvonorDialog {
	
	/**
	 * Shows the description of the chosen departamento; it is filled only by the search button.
	 */
	private Text text;
	private Departamento departamento;
	private Subdepartamento subdepartamento;
	private Text txtSubdepartamento;
	
	public ParametrosRelatorioProdutosDepartamentoDialog() {

	}

	

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Three columns per row: label, text box and search button.
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblDepartamento = new Label(container, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDepartamento.setText("Departamento");
		
		text = new Text(container, SWT.BORDER);
		// Both disabled and non-editable, so the box only displays the value selected through the
		// button.
		text.setEnabled(false);
		text.setEditable(false);
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_text.widthHint = 92;
		text.setLayoutData(gd_text);
		
		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {			
				Departamento departamentoSelecionado = openSelecaoDepartamento();
				// A null result means the selection dialog was cancelled; the previous
				// departamento and text are left as they were.
				if(departamentoSelecionado != null) {
					departamento = departamentoSelecionado;
					text.setText(departamento.getDescricao());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Label lblSubdepartamento = new Label(container, SWT.NONE);
		lblSubdepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSubdepartamento.setText("Subdepartamento");
		
		txtSubdepartamento = new Text(container, SWT.BORDER);
		txtSubdepartamento.setEnabled(false);
		txtSubdepartamento.setEditable(false);
		txtSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button btnSubdepartamento = new Button(container, SWT.NONE);
		btnSubdepartamento.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				Subdepartamento sub = openSelecaoSubdepartamento();
				// Same rule as for departamento: only a non-null choice replaces the stored
				// subdepartamento.
				if(sub != null) {
					subdepartamento = sub;
					txtSubdepartamento.setText(subdepartamento.getDescricao());
				}					
			}
		});
		btnSubdepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		return area;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(425, 265);
	}

	protected Departamento openSelecaoDepartamento() {
		// A new service is created on every click, and findAll reloads the full list each time the
		// selection dialog opens.
		DepartamentoService service = new DepartamentoService();
		List<Departamento> departamentos = service.findAll();
		ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
				new LabelProvider() {
					@Override
					public String getText(Object element) {
						Departamento departamento = (Departamento) element;
						return departamento.getDescricao();
					}
				});
		element.setElements(departamentos.toArray());
		element.setMessage("Selecione um departamento");
		element.setTitle("Departamento");

		if (element.open() == Window.OK) {
			// getFirstResult returns the single chosen element; the cast holds because setElements
			// received only Departamento objects.
			return (Departamento) element.getFirstResult();
		}
		return null;
	}

	protected Subdepartamento openSelecaoSubdepartamento() {
		SubdepartamentoService service = new SubdepartamentoService();
		// The list comes from findAll and is not narrowed by the departamento already chosen.
		List<Subdepartamento> subdepartamentos = service.findAll();
		ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
				new LabelProvider() {
					@Override
					public String getText(Object element) {
						Subdepartamento subdepartamento = (Subdepartamento) element;
						return subdepartamento.getDescricao();
					}
				});
		element.setElements(subdepartamentos.toArray());
		element.setMessage("Selecione um subdepartamento");
		element.setTitle("Subdepartamento");
		if (element.open() == Window.OK) {
			return (Subdepartamento) element.getFirstResult();
		}
		return null;
	}
	
	@Override
	protected void okPressed() {
		// Simply delegates, because the fields are updated as soon as each selection is made and
		// nothing needs to be read from the widgets here.
		super.okPressed();
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}



	public Subdepartamento getSubdepartamento() {
		return subdepartamento;
	}



	public void setSubdepartamento(Subdepartamento subdepartamento) {
		this.subdepartamento = subdepartamento;
	}



	@Override
	public String getTitleDialog() {
		return "Relatório de produtos por departamento";
	}



	@Override
	public String getMessageDialog() {
		return "Relatório de produtos por departamento";
	}



	@Override
	public Image getImageDialog() {
		// Loads the header image from the "br.com.velvonor.ecf" bundle at the given asset path.
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/departamento/departamento32.png");
	}
}
