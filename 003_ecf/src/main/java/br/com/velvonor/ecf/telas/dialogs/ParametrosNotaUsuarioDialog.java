/*
 * Shows a modal form that collects an optional user and a required date range as parameters for a
 * report of issued invoices. `createDialogArea` builds the widgets. The search button opens
 * `openSelecaoUsuario`, and whatever is chosen is stored in `usuario` and echoed in the read-only
 * text field. When OK is pressed, `setarData` copies both date combos into fields, and `okPressed`
 * closes the dialog only if both dates are present. Afterwards the caller reads the results
 * through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosNotaUsuarioDialog extends VelvonorDialog {
	private Text txtUsuario;

	/**
	 * A null value means no user was chosen, which the prompt text presents as "all users". The
	 * clear button resets it to null.
	 */
	private Usuario usuario = null;

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	
	/**
	 * These are filled only when OK is pressed, so until then they stay null.
	 */
	private Date dataInicial;
	private Date dataFinal;
	
	/**
	 * The toolkit is tied to the default display and is used only to create the two icon buttons.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	public ParametrosNotaUsuarioDialog() {
		super();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// The grid has four columns: label, field, search button and clear button. Each date row
		// uses two cells, and the two empty labels after it fill the rest so the next label starts
		// a new row.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblUsurio = new Label(container, SWT.NONE);
		lblUsurio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsurio.setText("Usuário");
		
		txtUsuario = new Text(container, SWT.BORDER);
		// The field is disabled so the user can change the selection only through the search and
		// clear buttons.
		txtUsuario.setEnabled(false);
		txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button btnSelecionar = formToolkit.createButton(container, "", SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Usuario usuarioSelecionado = openSelecaoUsuario();

				// A cancelled selection returns null, so the previous user is kept rather than
				// cleared.
				if (usuarioSelecionado != null) {
					
					usuario = usuarioSelecionado;

					atualizarTextoUsuario();
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimpar = formToolkit.createButton(container, "", SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				usuario = null;
				txtUsuario.setText("");
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setText("Data inicial");
		
		dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
		
		// These empty labels fill columns three and four of the start-date row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		Label lblDataFinal = new Label(container, SWT.NONE);
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);
		
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		return area;
	}

	/**
	 * This assumes `usuario` is non-null. The only caller checks that first, and otherwise the
	 * call would throw `NullPointerException`.
	 */
	protected void atualizarTextoUsuario() {
		this.txtUsuario.setText(usuario.getUsuario() + " - " + usuario.getNome());
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(498, 269);
	}

	@Override
	protected void okPressed() {
		setarData();
		// Returning without calling `super.okPressed()` keeps the dialog open with the error
		// message shown. The dates read by `setarData` stay stored even when one of them is
		// missing.
		if (dataInicial == null || dataFinal == null) {
			setErrorMessage("Informe o período");
			return;
		}
		super.okPressed();
	}
	
	protected Usuario openSelecaoUsuario() {
		// Every user returned by the service is offered, and the list dialog filters them locally
		// as the user types.
		List<Usuario> produtos = new UsuarioService().getAllUsuarios();

		ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Each entry is shown as "name (login)", and the dialog's filter matches against
				// this text.
				return ((Usuario) element).getNome() + " (" + ((Usuario) element).getUsuario() + ")";
			}
		});
		elsd.setElements(produtos.toArray());
		elsd.setTitle("Produtos");
		elsd.setMessage("Selecione ou filtre um usuário (utilize caracteres coringas, como *)");

		if (elsd.open() == Window.OK) {
			// The dialog uses single selection by default, so the first result is the chosen user.
			return (Usuario) elsd.getFirstResult();
		}
		return null;
	}
	
	/**
	 * This must run before the null check in `okPressed`, because the date fields are not updated
	 * anywhere else.
	 */
	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	@Override
	public String getTitleDialog() {
		return "NF-e emitidas por usuário";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um usuário (ou nenhum para todos) para ter um relatório de notas";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
}
