/*
 * Collects one brand for a products-by-brand report. The search button loads every brand from
 * MarcaService into a list chooser that shows each brand by its description. A confirmed pick is
 * stored in marca and its description is copied into the read-only field, while a cancelled pick
 * changes nothing. Callers read the result through getMarca once the dialog has closed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;

import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.ResourceManager;

@Deprecated
public class ParametrosRelatorioProdutosMarcaDialog extends VelvonorDialog {
	private Text text;
	private Marca marca;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Three columns put the label, the field and the search button on one row, and FILL_GRAB
		// lets the field take the width the other two leave.
		TableWrapLayout twl_composite = new TableWrapLayout();
		twl_composite.numColumns = 3;
		area.setLayout(twl_composite);

		Label lblMarca = new Label(area, SWT.NONE);
		lblMarca.setText("Marca");

		text = new Text(area, SWT.BORDER);
		text.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE, 1, 1));
		// Not editable, so the field only ever shows the description of a brand picked in the
		// chooser.
		text.setEditable(false);

		Button btnSelecionar = new Button(area, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Marca m = openSelecaoMarca();
				// Null means the chooser was cancelled, so the brand picked earlier and its text
				// stay as they were.
				if (m != null) {
					marca = m;
					text.setText(marca.getDescricao());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(395, 235);
	}

	/**
	 * Returns the first selected brand when the chooser closes with OK, otherwise null; the brand
	 * list is fetched anew on every call.
	 */
	protected Marca openSelecaoMarca() {
		List<Marca> marcas = new MarcaService().findAll();
		ElementListSelectionDialog element = new ElementListSelectionDialog(
				ShellHelper.getActiveShell(), new LabelProvider() {
					@Override
					public String getText(Object element) {
						Marca marca = (Marca) element;
						return marca.getDescricao();
					}
				});

		element.setElements(marcas.toArray());
		element.setMessage("Selecione uma marca");
		element.setTitle("Marca");
		if (element.open() == Window.OK) {
			return (Marca) element.getFirstResult();
		}

		return null;
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}

	public Marca getMarca() {
		return marca;
	}

	/**
	 * Sets only the field: the text box is filled solely by the chooser, so a brand set here is
	 * returned by getMarca without being shown.
	 */
	public void setMarca(Marca marca) {
		this.marca = marca;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de produtos por marca";
	}

	@Override
	public String getMessageDialog() {
		return "Relatório de produtos por marca";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/marca/tagMarca32.png");
	}
}
