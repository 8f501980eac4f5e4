/*
 * Labels each NCM element as its number, " - ", and its description, casting every element to NCM.
 */
package br.com.velvonor.ecf.telas.tree.labelProvider;

import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;

import org.eclipse.jface.viewers.LabelProvider;

public class NCMLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        return ((NCM) element).getNumero() + " - " + ((NCM) element).getDescricao();
    }

}
