/*
 * EclipseLink descriptor customizer that replaces the default delete of its descriptor's class
 * with fixed SQL on the impressaoetiqueta table.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;

public class ImpressaoEtiquetaCustomizer implements DescriptorCustomizer {

    public void customize(ClassDescriptor pDescriptor) throws Exception {
        // #ID is bound from the ID field of the row being deleted.
        pDescriptor.getQueryManager().setDeleteSQLString("delete from impressaoetiqueta where id = #ID");
 
    }

}
