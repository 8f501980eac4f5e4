/*
 * Shows a what's-new dialog with three tabs, Aparência, Atalhos and Avatar. Each tab holds a
 * description, an image and an Anterior/Próximo pair of buttons that page through screenshots.
 * Each tab keeps its own page counter. A button handler changes the counter by one and then calls
 * that tab's navigation method, which re-enables both buttons, disables the one sitting at an end,
 * and loads the image for the current page. The counters stay in range only because the end
 * buttons are disabled: Aparência runs 1 to 4, Atalhos 1 to 2 and Avatar 1 to 3.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;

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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.wb.swt.ResourceManager;

public class NovidadesVersaoDialog extends VelvonorDialog {

	/**
	 * Current page of each tab, starting at 1 to match the first image and the disabled Anterior
	 * button set up in createDialogArea; only the button handlers change them and the navigation
	 * methods read them.
	 */
	private int paginaAparencia = 1;
	private int paginaAtalhos = 1;
	private int paginaAvatar = 1;
	private Label lblImagemAparencia;
	private Button btnAnterior;
	private Button btnProximo;
	private Button btnProximoAtalhos;
	private Button btnAnteriorAtalhos;
	private Label lblImagemAtalhos;
	private Label lblImagemAvatar;
	private Button btnProximoAvatar;
	private Button btnAnteriorAvatar;
	
	public NovidadesVersaoDialog() {
		super(false);
		// Takes its style bits from the shell returned by ShellHelper.getModalShell, so this
		// dialog opens with the same style as that shell.
		setShellStyle(ShellHelper.getModalShell().getStyle());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		// White container filling the area; the tabs and every child widget below are also painted
		// white so no default background shows between them.
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		container.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		//Abas
		TabFolder tabFolder = new TabFolder(container, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		TabItem tabItemTemas = new TabItem(tabFolder, SWT.NONE);
		tabItemTemas.setText("Aparência");
		tabItemTemas.setImage(ResourceManager.getPluginImage("novidades/iconeTema16.png"));
		Composite compositeTemas = new Composite(tabFolder, SWT.NONE);
		tabItemTemas.setControl(compositeTemas);
		compositeTemas.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
		compositeTemas.setLayout(new GridLayout(2, false));
		
		Label lblDescricaoTema = new Label(compositeTemas, SWT.NONE);
		lblDescricaoTema.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblDescricaoTema.setText("Agora é possível modificar a aparência do sistema, escolhendo o tema que mais lhe agrada!");
		lblDescricaoTema.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
		
		// Shows the current page's image and spans both columns of the two-column grid, so the two
		// buttons fall on the next row.
		lblImagemAparencia = new Label(compositeTemas, SWT.NONE);
		lblImagemAparencia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		lblImagemAparencia.setImage(ResourceManager.getPluginImage("novidades/aparencia1.png"));
		lblImagemAparencia.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
		
		btnAnterior = new Button(compositeTemas, SWT.NONE);
		// Right-aligned and grabbing the spare width, so this button pushes itself and Próximo to
		// the right edge of the row.
		btnAnterior.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		btnAnterior.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// No lower bound check here: the button is disabled on page 1, which keeps the
				// counter from going below 1.
				paginaAparencia --;
				
				controleNavegacaoAparencia();
				
			}
		});
		btnAnterior.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
		btnAnterior.setText("Anterior");
		// Starts disabled because the tab opens on page 1; controleNavegacaoAparencia takes over
		// its state after the first click.
		btnAnterior.setEnabled(false);
		
		btnProximo = new Button(compositeTemas, SWT.NONE);
		btnProximo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The upper bound likewise comes from controleNavegacaoAparencia disabling this
				// button on page 4.
				paginaAparencia ++;
				
				controleNavegacaoAparencia();
				
			}
		});
		btnProximo.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
		btnProximo.setText("Próximo");
	
		// Built the same way as the Aparência tab, with its own counter, image label and buttons,
		// but only two pages.
		TabItem tabItemAtalhos = new TabItem(tabFolder, SWT.NONE);
		tabItemAtalhos.setText("Atalhos");
		tabItemAtalhos.setImage(ResourceManager.getPluginImage("novidades/iconeAtalhos16.png"));
		Composite compositeAtalhos = new Composite(tabFolder, SWT.NONE);
		tabItemAtalhos.setControl(compositeAtalhos);
		compositeAtalhos.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
		compositeAtalhos.setLayout(new GridLayout(2, false));
		
		Label lblDescricaoAtalhos = new Label(compositeAtalhos, SWT.NONE);
		lblDescricaoAtalhos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblDescricaoAtalhos.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
		lblDescricaoAtalhos.setText("Os atalhos na barra de ferramentas ganharam roupas novas, al\u00E9m disso, est\u00E3o maiores!\nCaso prefira outros tamanhos \u00E9 poss\u00EDvel alterar desde pequeno at\u00E9 grande");
		
		lblImagemAtalhos = new Label(compositeAtalhos, SWT.NONE);
		lblImagemAtalhos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		lblImagemAtalhos.setImage(ResourceManager.getPluginImage("novidades/atalhos1.png"));
		lblImagemAtalhos.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
		
		btnAnteriorAtalhos = new Button(compositeAtalhos, SWT.NONE);
		btnAnteriorAtalhos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		btnAnteriorAtalhos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				paginaAtalhos --;
				
				controleNavegacaoAtalhos();
			}
		});
		btnAnteriorAtalhos.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
		btnAnteriorAtalhos.setText("Anterior");
		btnAnteriorAtalhos.setEnabled(false);
		
		btnProximoAtalhos = new Button(compositeAtalhos, SWT.NONE);
		btnProximoAtalhos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				paginaAtalhos ++;
				
				controleNavegacaoAtalhos();
			}
		});
		btnProximoAtalhos.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
		btnProximoAtalhos.setText("Pr\u00F3ximo");
		
		
		//Imagem Usuário
				TabItem tabItemImagemUsuario = new TabItem(tabFolder, SWT.NONE);
				// The Avatar tab follows the same pattern with three pages; its tab icon comes
				// from the usuario folder rather than novidades.
				tabItemImagemUsuario.setText("Avatar");
				tabItemImagemUsuario.setImage(ResourceManager.getPluginImage("usuario/usuario16.png"));
				Composite compositeImagemUsuario = new Composite(tabFolder, SWT.NONE);
				tabItemImagemUsuario.setControl(compositeImagemUsuario);
				compositeImagemUsuario.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
				compositeImagemUsuario.setLayout(new GridLayout(2, false));
				
				Label lblDescricaoAvatar = new Label(compositeImagemUsuario, SWT.NONE);
				lblDescricaoAvatar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
				lblDescricaoAvatar.setText("Insira uma foto para o usu\u00E1rio, para visualiza-la no painel informativo e ao efetuar o login");
				lblDescricaoAvatar.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
				
				lblImagemAvatar = new Label(compositeImagemUsuario, SWT.NONE);
				lblImagemAvatar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
				lblImagemAvatar.setImage(ResourceManager.getPluginImage("novidades/avatar1.png"));
				lblImagemAvatar.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
				
				btnAnteriorAvatar = new Button(compositeImagemUsuario, SWT.NONE);
				btnAnteriorAvatar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
				btnAnteriorAvatar.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						
						paginaAvatar --;
						
						controleNavegacaoAvatar();
						
					}
				});
				btnAnteriorAvatar.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
				btnAnteriorAvatar.setText("Anterior");
				btnAnteriorAvatar.setEnabled(false);
				
				btnProximoAvatar = new Button(compositeImagemUsuario, SWT.NONE);
				btnProximoAvatar.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						
						paginaAvatar ++;
						
						controleNavegacaoAvatar();
						
					}
				});
				btnProximoAvatar.setBackground(ResourceManager.getColor(SWT.COLOR_WHITE));
				btnProximoAvatar.setText("Pr\u00F3ximo");

		// Returns the area from super, not the inner container, as the dialog's content control.
		return area;
	}

	/**
	 * Brings the Aparência tab in line with paginaAparencia. Both buttons are enabled first, then
	 * the checks below disable the one at an end, so a button disabled on page 4 comes back after
	 * stepping to page 3. For example, clicking Próximo on page 3 sets the counter to 4, loads
	 * aparencia4.png and disables Próximo while Anterior stays enabled. Pages outside 1 to 4
	 * change no image.
	 */
	private void controleNavegacaoAparencia() {
		
		btnAnterior.setEnabled(true);
		btnProximo.setEnabled(true);
		
		if (paginaAparencia == 1) {
			btnAnterior.setEnabled(false);
			lblImagemAparencia.setImage(ResourceManager.getPluginImage("novidades/aparencia1.png"));
		}
		if (paginaAparencia == 2) {
			lblImagemAparencia.setImage(ResourceManager.getPluginImage("novidades/aparencia2.png"));
		}
		if (paginaAparencia == 3) {
			lblImagemAparencia.setImage(ResourceManager.getPluginImage("novidades/aparencia3.png"));
		}
		if (paginaAparencia == 4) {
			btnProximo.setEnabled(false);
			lblImagemAparencia.setImage(ResourceManager.getPluginImage("novidades/aparencia4.png"));
		}
	}	
	
	/**
	 * Same reset-then-restrict steps for the two-page Atalhos tab. The else branch treats every
	 * page other than 1 as the last, so page 2 disables Próximo and shows atalhos2.png.
	 */
	private void controleNavegacaoAtalhos() {
		
		btnAnteriorAtalhos.setEnabled(true);
		btnProximoAtalhos.setEnabled(true);
		
		if (paginaAtalhos == 1) {
			btnAnteriorAtalhos.setEnabled(false);
			lblImagemAtalhos.setImage(ResourceManager.getPluginImage("novidades/atalhos1.png"));
		}
		else {
			btnProximoAtalhos.setEnabled(false);
			lblImagemAtalhos.setImage(ResourceManager.getPluginImage("novidades/atalhos2.png"));
		}
	}	
	
	/**
	 * Three-page version for the Avatar tab: page 1 disables Anterior, page 3 disables Próximo,
	 * and page 2 leaves both enabled and shows avatar2.png.
	 */
	private void controleNavegacaoAvatar() {
		
		btnAnteriorAvatar.setEnabled(true);
		btnProximoAvatar.setEnabled(true);
		
		if (paginaAvatar == 1) {
			btnAnteriorAvatar.setEnabled(false);
			lblImagemAvatar.setImage(ResourceManager.getPluginImage("novidades/avatar1.png"));
		}
		if (paginaAvatar == 2) {
			lblImagemAvatar.setImage(ResourceManager.getPluginImage("novidades/avatar2.png"));
		}
		if (paginaAvatar == 3) {
			btnProximoAvatar.setEnabled(false);
			lblImagemAvatar.setImage(ResourceManager.getPluginImage("novidades/avatar3.png"));
		}
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size, 560 wide by 720 high.
		return new Point(560, 720);
	}

	@Override
	public String getTitleDialog() {
		return "Bem-vindo à versão 5.0";
	}

	@Override
	public String getMessageDialog() {
		return "Veja as principais novidades que estamos trazendo para você!";
	}

	@Override
	public Image getImageDialog() {
		// No header image for this dialog.
		return null;
	}
}
