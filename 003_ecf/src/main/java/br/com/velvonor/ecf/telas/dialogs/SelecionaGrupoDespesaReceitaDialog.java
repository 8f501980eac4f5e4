/*
 * Shows a dialog where the user picks one expense/revenue group through a separate selection
 * dialog, or clears the choice. The chosen group is kept in the grupo field, which callers read
 * through getGrupo once the dialog is done. The read-only text box and that field are changed
 * together, and only by the two buttons, so the text always shows the stored group. Building the
 * dialog area resets the field to null, so a group set before opening is not kept.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;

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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class SelecionaGrupoDespesaReceitaDialog extends VelvonorDialog {

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Text text;
    private GrupoDespesaReceita grupo;

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        
        // Resets any earlier choice each time the area is built, so a dialog that is reopened
        // starts empty even if setGrupo was called beforehand.
        setGrupo(null);
        
        Section sctnGrupoDespesaReceita = formToolkit.createSection(area, Section.TITLE_BAR);
        sctnGrupoDespesaReceita.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(sctnGrupoDespesaReceita);
        sctnGrupoDespesaReceita.setText("Grupo despesa receita");

        Composite compositeDespesaReceita = formToolkit.createComposite(sctnGrupoDespesaReceita, SWT.NONE);
        formToolkit.paintBordersFor(compositeDespesaReceita);
        sctnGrupoDespesaReceita.setClient(compositeDespesaReceita);
        // Four columns hold the label, the text box, the search button and the remove button on
        // one row.
        compositeDespesaReceita.setLayout(new GridLayout(4, false));

        Label lblReceitasdespesas = new Label(compositeDespesaReceita, SWT.NONE);
        lblReceitasdespesas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblReceitasdespesas, true, true);
        lblReceitasdespesas.setText("Receitas/Despesas");

        text = new Text(compositeDespesaReceita, SWT.BORDER);
        // Disabled and not editable, so the user can only change the shown group through the
        // buttons, which keeps the text and the grupo field in step.
        text.setEnabled(false);
        text.setEditable(false);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.adapt(text, true, true);

        Button btnSelecionarDespesaReceita = new Button(compositeDespesaReceita, SWT.NONE);
        btnSelecionarDespesaReceita.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // This local grupo shadows the field, which is why the setter is called through
                // SelecionaGrupoDespesaReceitaDialog.this.
                GrupoDespesaReceita grupo = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
                // On a null result the current group and its text stay as they were.
                if (grupo != null) {
                    SelecionaGrupoDespesaReceitaDialog.this.setGrupo(grupo);
                    text.setText(grupo.getCodigoDescricao());
                }
            }
        });
        formToolkit.adapt(btnSelecionarDespesaReceita, true, true);
        btnSelecionarDespesaReceita.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        Button btnRemoverReceitaDespesa = new Button(compositeDespesaReceita, SWT.NONE);
        btnRemoverReceitaDespesa.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clears the field and the text together so the display never shows a group that
                // is no longer stored.
                SelecionaGrupoDespesaReceitaDialog.this.setGrupo(null);
                text.setText("");
            }
        });
        formToolkit.adapt(btnRemoverReceitaDespesa, true, true);
        btnRemoverReceitaDespesa.setImage(ImageEnum.ICONE_REMOVER.getImage());
        
        return area;
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 450 by 250 pixels.
        return new Point(450, 250);
    }

    /**
     * Returns null when nothing was picked or after the remove button was used.
     */
    public GrupoDespesaReceita getGrupo() {
        return grupo;
    }

    public void setGrupo(GrupoDespesaReceita grupo) {
        this.grupo = grupo;
    }

    @Override
    public String getTitleDialog() {
        return "Receitas/Despesas";
    }

    @Override
    public String getMessageDialog() {
        return "Selecione o grupo de despesas e receitas";
    }

    @Override
    public Image getImageDialog() {
        // No image is shown in the dialog header.
        return null;
    }

}
