/*
 * Reads JFace viewer selections as structured selections, returning the first element or all
 * elements, cast unchecked to the caller's type.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SelectionHelper {

    @SuppressWarnings("unchecked")
	public static <T> T getObject(final ISelection selecao) {

        // A selection that is not an IStructuredSelection makes cast throw ClassCastException.
        final IStructuredSelection structuredSelection = IStructuredSelection.class.cast(selecao);

        if (structuredSelection.isEmpty())
            return null;

        return (T) structuredSelection.getFirstElement();
    }

    @SuppressWarnings("unchecked")
	public static <T> List<T> getObjects(final ISelection selecao) {

        final IStructuredSelection structuredSelection = IStructuredSelection.class.cast(selecao);

        // An empty selection gives null, not an empty list.
        if (structuredSelection.isEmpty())
            return null;

        return structuredSelection.toList();

    }

}
