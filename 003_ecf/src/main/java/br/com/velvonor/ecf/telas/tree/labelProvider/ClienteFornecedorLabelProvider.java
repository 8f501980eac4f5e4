/*
 * Supplies the text and icon for client/supplier and dependent nodes in a JFace tree. A
 * ClienteFornecedor shows its trade name and CPF/CNPJ, and a Dependente shows its name and CPF,
 * each joined by " - " and paired with its own plugin icon.
 */
package br.com.velvonor.ecf.telas.tree.labelProvider;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Dependente;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

public class ClienteFornecedorLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {

        if (element instanceof ClienteFornecedor)
            return ((ClienteFornecedor) element).getNomeFantasia() + " - " + ((ClienteFornecedor) element).getCpfCnpj();

        if (element instanceof Dependente)
            return ((Dependente) element).getNome() + " - " + ((Dependente) element).getCpf();

        // Elements of any other type get empty text here and a null image below, so they appear
        // blank.
        return "";
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof ClienteFornecedor)
            return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/fornecedor/fornecedor16.png");

        if (element instanceof Dependente)
            return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/fornecedor/dependente16.png");

        return null;
    }

}
