/*
 * Asks for a date range and an optional user for the sales-by-user report, using a plain JFace
 * TitleAreaDialog. The user comes from a filterable list dialog built from all users returned by
 * UsuarioService. The selection is shown in a disabled text field. The dates are copied out of the
 * picker widgets when OK is pressed, before the dialog closes, so callers read getDataInicial,
 * getDataFinal and getUsuario afterwards. The dates are not checked here, so either one may come
 * back null.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ParametrosVendaUsuarioDialog extends TitleAreaDialog {
	private Text text;
	/**
	 * Null means no user filter, which the title message describes as "all". Once a user is
	 * chosen, this dialog offers no way to clear it.
	 */
	private Usuario usuario = null;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;

	/**
	 * Set by setarData only when OK is pressed; the public setters write the fields but do not
	 * update the pickers.
	 */
	private Date dataInicial;
	private Date dataFinal;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public ParametrosVendaUsuarioDialog(final Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		setMessage("Selecione um usuário (ou nenhum para todos) para ter um relatório das vendas");
		setTitle("Vendas por usuário");

		final Composite area = (Composite) super.createDialogArea(parent);

		final Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Label lblUsurio = new Label(container, SWT.NONE);
		lblUsurio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsurio.setText("Usuário");

		text = new Text(container, SWT.BORDER);
		// Disabled so it only displays the chosen user and cannot be typed into.
		text.setEnabled(false);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		final Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final Usuario usuarioSelecionado = openSelecaoUsuario();
				// A cancelled or empty selection returns null and leaves the previously chosen
				// user and its text unchanged.
				if (usuarioSelecionado != null) {
					usuario = usuarioSelecionado;
					atualizarTextoUsuario();
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionar.setText("Selecionar");

		final Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(container, TipoDateChooser.INICIO);
		final GridData gd_dtInicial = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_dtInicial.widthHint = 90;
		dtInicial.setLayoutData(gd_dtInicial);
		// An empty label fills the third column, so the next label starts a new row in the
		// 3-column grid.
		new Label(container, SWT.NONE);

		final Label lblDataFinal = new Label(container, SWT.NONE);
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(container, TipoDateChooser.FIM);
		final GridData gd_dtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_dtFinal.widthHint = 90;
		dtFinal.setLayoutData(gd_dtFinal);
		new Label(container, SWT.NONE);

		return area;
	}

	protected void atualizarTextoUsuario() {
		// Assumes usuario is non-null; its only caller invokes it after a null check.
		text.setText(usuario.getUsuario() + " - " + usuario.getNome());
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(450, 254);
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		// The dates are captured before super.buttonPressed, which closes the dialog for OK.
		// Cancel skips this, so the date fields keep their earlier values.
		if (buttonId == IDialogConstants.OK_ID) {
			setarData();
		}

		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		newShell.setText("Vendas por usuário");
		super.configureShell(newShell);
	}

	protected Usuario openSelecaoUsuario() {
		// Loads the full user list from the service each time the select button is pressed.
		final List<Usuario> produtos = new UsuarioService().getAllUsuarios();
		final ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((Usuario) element).getNome() + " (" + ((Usuario) element).getUsuario()
						+ ")";
			}
		});
		elsd.setElements(produtos.toArray());
		elsd.setTitle("Produtos");
		elsd.setMessage("Selecione ou filtre um usuário (utilize caracteres coringas, como *)");

		if (elsd.open() == Window.OK) {
			// Returns the first selected element, cast back to Usuario because the list was filled
			// from Usuario objects.
			return (Usuario) elsd.getFirstResult();
		}

		return null;
	}

	private void setarData() {
		// Copies the current picker values; null values are stored as they are, with no check.
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(final Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(final Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public Usuario getUsuario() {
		return usuario;
	}
}
