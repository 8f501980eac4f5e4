/*
 * Lets the user pick an origin NCM and a destination NCM, then writes the destination's number and
 * exception onto every product found under the origin number. Each side can be filled by typing a
 * number, which digitouNcm resolves when the field loses focus, or by the search button's tree
 * dialog. Both paths store the result in ncmOrigem or ncmDestino and fill the matching fields
 * through atualizarCampos. A number passed to the constructor prefills the origin field and is
 * resolved once the widgets exist. okPressed resolves any side that is still null, saves the
 * products one by one and reports the count.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.wb.swt.ResourceManager;

public class SubstituicaoNCMDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Used for typed lookups in digitouNcm; the lookups of the constructor number build their own
	 * NCMService instead.
	 */
	private NCMService ncmService = new NCMService();
	private ProdutoService produtoService = new ProdutoService();
	private Text textNCMOrigem;
	private Text textDescricaoNCMOrigem;
	private Text textNCMDestino;
	private Text textDescricaoNCMDestino;
	private Button btnBuscarNCMDestino;
	private Button btnBuscarNCMOrigem;
	/**
	 * Resolved selections read by okPressed; null means no valid NCM is chosen yet for that side.
	 */
	private NCM ncmOrigem;
	private NCM ncmDestino;
	/**
	 * Optional number from the constructor; it prefills the origin field and is the fallback
	 * source for ncmOrigem in createDialogArea and okPressed.
	 */
	private String ncm;

	/**
	 * Create the dialog.
	 */
	public SubstituicaoNCMDialog() {
		
	}
	
	public SubstituicaoNCMDialog(String ncm) {
		this.ncm = ncm;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Section sctnNCMOrigem = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnNCMOrigem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnNCMOrigem);
		sctnNCMOrigem.setText("NCM Origem");
		sctnNCMOrigem.setExpanded(true);

		Composite compositeNCMOrigem = formToolkit.createComposite(sctnNCMOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeNCMOrigem);
		sctnNCMOrigem.setClient(compositeNCMOrigem);
		compositeNCMOrigem.setLayout(new GridLayout(3, false));

		Label lblNCMOrigem = new Label(compositeNCMOrigem, SWT.NONE);
		lblNCMOrigem.setText("NCM Origem");

		textNCMOrigem = new Text(compositeNCMOrigem, SWT.BORDER);
		GridData gdtextNCMOrigem = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtextNCMOrigem.widthHint = 130;
		textNCMOrigem.setLayoutData(gdtextNCMOrigem);
		textNCMOrigem.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Runs on every focus loss, so leaving the field empty or with an unmatched number
				// sets ncmOrigem back to null.
				ncmOrigem = digitouNcm(textNCMOrigem, textDescricaoNCMOrigem, btnBuscarNCMOrigem);
			}
		});
		// Only prefills the text; setText fires no focus event, so ncmOrigem stays null here until
		// the lookup at the end of this method.
		textNCMOrigem.setText((ncm != null ? ncm : ""));

		btnBuscarNCMOrigem = new Button(compositeNCMOrigem, SWT.NONE);
		formToolkit.adapt(btnBuscarNCMOrigem, true, true);
		btnBuscarNCMOrigem.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscarNCMOrigem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled tree dialog returns null, which keeps the current selection and
				// fields untouched.
				NCM selecionado = DialogHelper.openNCMTreeDialog();
				if (selecionado != null) {
					ncmOrigem = selecionado;
					atualizarCampos(ncmOrigem, textNCMOrigem, textDescricaoNCMOrigem, btnBuscarNCMOrigem);
				}
			}
		});

		Label lblDescricaoNCMOrigem = new Label(compositeNCMOrigem, SWT.NONE);
		lblDescricaoNCMOrigem.setText("Descrição");

		textDescricaoNCMOrigem = new Text(compositeNCMOrigem, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		textDescricaoNCMOrigem.setEditable(false);
		GridData gdtextDescricaoNCMOrigem = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdtextDescricaoNCMOrigem.heightHint = 50;
		textDescricaoNCMOrigem.setLayoutData(gdtextDescricaoNCMOrigem);

		Section sctnNCMDestino = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnNCMDestino.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnNCMDestino);
		sctnNCMDestino.setText("NCM Destino");
		sctnNCMDestino.setExpanded(true);

		Composite compositeNCMDestino = formToolkit.createComposite(sctnNCMDestino, SWT.NONE);
		formToolkit.paintBordersFor(compositeNCMDestino);
		sctnNCMDestino.setClient(compositeNCMDestino);
		compositeNCMDestino.setLayout(new GridLayout(3, false));

		Label lblNCMDestino = new Label(compositeNCMDestino, SWT.NONE);
		lblNCMDestino.setText("NCM Destino");
		lblNCMDestino.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		textNCMDestino = new Text(compositeNCMDestino, SWT.BORDER);
		GridData gdtextNCMDestino = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtextNCMDestino.widthHint = 130;
		textNCMDestino.setLayoutData(gdtextNCMDestino);
		textNCMDestino.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Same focus-loss resolution as the origin field; an empty or unmatched number
				// resets ncmDestino to null.
				ncmDestino = digitouNcm(textNCMDestino, textDescricaoNCMDestino, btnBuscarNCMDestino);
			}
		});

		btnBuscarNCMDestino = new Button(compositeNCMDestino, SWT.NONE);
		btnBuscarNCMDestino.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscarNCMDestino.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NCM selecionado = DialogHelper.openNCMTreeDialog();
				if (selecionado != null) {
					ncmDestino = selecionado;
					atualizarCampos(ncmDestino, textNCMDestino, textDescricaoNCMDestino, btnBuscarNCMDestino);
				}
			}
		});
		formToolkit.adapt(btnBuscarNCMDestino, true, true);

		Label lblDescricaoNCMDestino = new Label(compositeNCMDestino, SWT.NONE);
		lblDescricaoNCMDestino.setText("Descrição");

		textDescricaoNCMDestino = new Text(compositeNCMDestino, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		textDescricaoNCMDestino.setEditable(false);
		textDescricaoNCMDestino.setText("");
		GridData gdtextDescricaoNCMDestino = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gdtextDescricaoNCMDestino.heightHint = 64;
		textDescricaoNCMDestino.setLayoutData(gdtextDescricaoNCMDestino);
		
		// Runs after both sections exist, because it writes to textDescricaoNCMOrigem. The lookup
		// passes null as the exception; a number it does not find leaves the origin unresolved.
		if (ncmOrigem == null && ncm != null) {
			ncmOrigem = new NCMService().getByNumeroExcecaoVigente(ncm, null);
			if (ncmOrigem != null)
				textDescricaoNCMOrigem.setText(ncmOrigem.getDescricao() != null ? ncmOrigem.getDescricao() : "");
		}

		return area;
	}

	/**
	 * Looks the typed number up among the currently valid NCMs and returns the match or null.
	 * Empty text returns null without touching the fields. No hit enables the search button, warns
	 * and returns null, leaving the typed text in place. Several hits are handed to
	 * selecionarExcecaoNCM for the user to choose one. Exactly one hit is written back into the
	 * fields.
	 */
	private NCM digitouNcm(Text textNCM, Text textDescricao, Button button) {
		NCM ncm = null;
		if (textNCM.getText() != null && !textNCM.getText().isEmpty()) {
			String numNcm = textNCM.getText();

			List<NCM> encontrados = ncmService.findAllVigenteByNumero(numNcm);
			if (encontrados.size() == 0) {
				button.setEnabled(true);
				NotifierHelper.notifyWarn("Atenção!", "Nenhum NCM encontrado.");
				return null;
			} else if (encontrados.size() > 1) {
				return selecionarExcecaoNCM(encontrados, textNCM, textDescricao);
			} else {
				ncm = encontrados.get(0);
				// A null entry in the result list is treated as a miss: warn, clear both fields
				// and move focus back to the number field.
				if (ncm == null) {
					String msg = MessageFormat.format("O NCM ({0}) não foi encontrado.", numNcm);
					NotifierHelper.notifyWarn("Atenção!", msg);
					atualizarCampos(null, textNCM, textDescricao, button);
					return null;
				} else {
					atualizarCampos(ncm, textNCM, textDescricao, button);
				}
			}

		}
		return ncm;
	}

	/**
	 * With an NCM, writes its number and description (a null description is shown as empty) and
	 * enables the search button. With null, clears both fields and forces focus back to the number
	 * field so the user enters it again.
	 */
	private void atualizarCampos(final NCM ncm, final Text textNCM, final Text textDescricao, final Button button) {
		if (ncm != null) {
			textNCM.setText(ncm.getNumero());
			textDescricao.setText(ncm.getDescricao() != null ? ncm.getDescricao() : "");
			button.setEnabled(true);
		} else {
			textNCM.setText("");
			textDescricao.setText("");
			textNCM.forceFocus();
		}
	}

	/**
	 * Lists the candidates by description only, so entries with the same description look
	 * identical. Cancelling returns null and leaves the fields as they were. On OK, the first
	 * selected element fills the number and description fields.
	 */
	private NCM selecionarExcecaoNCM(final List<NCM> encontrados, final Text textNCM, final Text textDescricao) {
		NCM ncm = null;
		ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				NCM ncm = (NCM) element;
				return ncm.getDescricao();
			}
		});
		elsd.setElements(encontrados.toArray());
		elsd.setTitle("NCMs");
		elsd.setMessage("Selecione um NCM");
		if (elsd.open() == Window.OK) {
			ncm = (NCM) elsd.getFirstResult();
			textNCM.setText(ncm.getNumero());
			textDescricao.setText(ncm.getDescricao() != null ? ncm.getDescricao() : "");
		}
		return ncm;
	}

	@Override
	protected void okPressed() {
		// Falls back to the constructor number whenever ncmOrigem is null, so an origin field the
		// user cleared still resolves to that number. A lookup that finds nothing stops at the
		// next check.
		if (ncmOrigem == null && ncm != null) {
			ncmOrigem = new NCMService().getByNumeroExcecaoVigente(ncm, null);
		}
		if (ncmOrigem == null) {
			NotifierHelper.notifyWarn("Atenção!", "Informe o NCM de origem.");
			return;
		}
		if (ncmDestino == null) {
			// A destination that focus loss has not resolved is looked up from its text here,
			// which can raise the same warnings or choice dialog as typing it.
			ncmDestino = digitouNcm(textNCMDestino, textDescricaoNCMDestino, btnBuscarNCMDestino);
		}
		if (ncmDestino == null) {
			NotifierHelper.notifyWarn("Atenção!", "Informe o NCM de destino.");
			return;
		}
		// Only the origin's number is passed, not its exception. Each product found gets the
		// destination's number and exception and is saved on its own, with i counting the saves.
		List<Produto> produtos = produtoService.findByNcm(ncmOrigem.getNumero());
		int i = 0;
		for (Produto produto : produtos) {
			produto.setNcm(ncmDestino.getNumero());
			produto.setNumeroExcecao(ncmDestino.getExcecao());
			produtoService.saveOrUpdate(produto);
			i++;
		}

		// For example, three matching products give "O NCM de 3 produtos..."; none gives a system
		// notice instead. In both cases the dialog then closes.
		if (i > 0) {
			MessageHelper.openInformation("O NCM de " + i + " produtos foram atualizados com sucesso!");
		} else {
			MessageHelper.openNotificacaoSistema("Não foram encontrados produtos com o NCM de origem informado.", "Nenhum produto alterado");
		}

		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(550, 469);
	}

	@Override
	public String getTitleDialog() {
		return "Substituição de NCM";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o NCM de origem e destino para que seja feita a troca nos produtos";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("parametros/param32.png");
	}
}
