/*
 * Makes EclipseLink deletes soft: removing an entity runs an update on GradeProduto setting ativa
 * to false for its #ID, keeping the row.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;

public class GradeProdutoCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		descriptor.getQueryManager().setDeleteSQLString("UPDATE GradeProduto SET ativa = false WHERE id = #ID");
	}

}
