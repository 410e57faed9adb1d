package org.mule.security.utils;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

public class XMLUtils {

    /**
     * Evaluates the XPath expression against the node, returning the type that returnType names
     * (an XPathConstants value).
     */
    public static Object evaluateXpathExpression(String expression, Node node, QName returnType) throws XPathExpressionException {
        // A new factory and XPath object are made on every call, so no XPath state is shared
        // between calls or threads.
        return XPathFactory.newInstance().newXPath().evaluate(expression, node, returnType);
    }

    /**
     * The XPath of the elements whose id attribute, named "id", "Id" or "ID", has the given value.
     */
    public static String getIdXPathExpression(String id) {
        return String.format("//*[@id='%1$s' or @Id='%1$s' or @ID='%1$s']", id);
    }
}
